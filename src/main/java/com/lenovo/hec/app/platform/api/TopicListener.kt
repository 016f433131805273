/*
 * Functional interface, so a lambda taking the payload string can serve as listener.
 */
package com.lenovo.hec.app.platform.api

fun interface TopicListener {
    fun handleMessage(payload: String)
}
