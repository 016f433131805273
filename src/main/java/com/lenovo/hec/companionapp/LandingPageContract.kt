/*
 * Defines the landing page presenter and view pair. The view forwards lifecycle and unpair events,
 * and the presenter pushes the device name and pairing state back.
 */
package com.lenovo.hec.companionapp

interface LandingPageContract {
    interface Presenter {
        fun onCreated()

        fun onUnpairClicked(deviceName: String)

        fun onUnpairConfirmed()

        fun onDestroyed()
    }

    interface View {
        val pairingCode: String

        fun showUnpairConfirmationDialog(deviceName: String)
        fun setDeviceName(deviceName: String)
        fun onStateUpdated(state: LandingPageState)
    }
}
