/*
 * Contract for a broadcaster that repeats at an interval until stopped.
 */
package com.lenovo.hec.companionapp.discovery

interface BroadcastContract {

    interface Broadcaster {
        fun start(broadcastInterval: Long)

        fun stop()
    }
}
