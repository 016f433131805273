/*
 * Connects the screen-capture manager to the view. startService registers two callbacks with the
 * manager, and each callback first asks the view whether the activity is in the foreground. A
 * start packet opens the display directly when the activity is in the foreground, and otherwise
 * starts a notification. A stop packet clears the notification only while the activity is in the
 * background.
 */
package com.lenovo.hec.companionapp.screencapture.presenter

import com.lenovo.hec.companionapp.screencapture.ScreenCaptureContract
import com.lenovo.hec.companionapp.screencapture.ScreenCaptureManager

class ScreenCapturePresenter(private val screenCaptureManager: ScreenCaptureManager, private val screenCaptureView: ScreenCaptureContract.View) :
    ScreenCaptureContract.Presenter {

    override fun startService() {
            screenCaptureManager.start(
                packetReceived = { startScreenPacketReceived(it) },
                stopScreenPacketReceived = stopScreenPaketReceived,
            )
    }

    /**
     * Property initializers run at construction, so this lambda is set before startService can
     * pass it on, even though it is declared below it.
     */
    private val stopScreenPaketReceived: () -> Unit = {
        if(!screenCaptureView.isActivityInForeground()) {
            screenCaptureView.stopNotificationAndClearIpAddress()
        }
    }

    private fun startScreenPacketReceived(ipAddress: String) {
        if(!screenCaptureView.isActivityInForeground()) {
            screenCaptureView.startNotificationService(ipAddress)
        } else {
            screenCaptureView.startDisplayActivity(ipAddress, true)
        }
    }

    override fun stopService() {
        screenCaptureManager.stop()
    }
}
