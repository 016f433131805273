/*
 * Declares the screen-capture view and presenter roles. The view starts or stops notification and
 * display work for an IP address and reports lifecycle and foreground state.
 */
package com.lenovo.hec.companionapp.screencapture

interface ScreenCaptureContract {
    interface View {
        /**
         * autoConnect defaults to true here but must be passed to startDisplayActivity.
         */
        fun startNotificationService(ipAddress: String, autoConnect: Boolean = true)
        fun startDisplayActivity(ipAddress: String, autoConnect: Boolean)
        fun stopNotificationAndClearIpAddress()
        fun onCreated()
        fun onLandingActivityStarted()
        fun isActivityInForeground(): Boolean
        fun onDestroyed()
    }

    interface Presenter {
        fun startService()
        fun stopService()
    }
}
