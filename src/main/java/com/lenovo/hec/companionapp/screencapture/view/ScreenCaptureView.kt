/*
 * Connects the Android side to screen capture. onCreated builds a manager and presenter and starts
 * listening to the packet flow. onDestroyed stops the notification service and the manager, so it
 * needs onCreated to have run first. Each incoming connection becomes either a DisplayActivity
 * launch or a foreground NotificationService, and both get the same intent extras built from the
 * IP address and the pairing data. latestIpAddress keeps the address last sent to a notification
 * so the display can be opened later. It is cleared when that display opens or when a stop packet
 * arrives.
 */
package com.lenovo.hec.companionapp.screencapture.view

import android.content.Context
import android.content.Intent

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle

import com.lenovo.hec.companionapp.DisplayActivity
import com.lenovo.hec.companionapp.notification.NotificationService
import com.lenovo.hec.companionapp.pairing.PairingService
import com.lenovo.hec.companionapp.screencapture.ScreenCaptureContract
import com.lenovo.hec.companionapp.screencapture.ScreenCaptureManager
import com.lenovo.hec.companionapp.screencapture.presenter.ScreenCapturePresenter

import java.io.Serializable

import kotlinx.coroutines.flow.SharedFlow

import ph.dorrorex.httpwww.dorrorex.CONST
import ph.dorrorex.httpwww.dorrorex.PROTOCOL_V3DDK_DISCOVERY_HOST_INFO_2

import ru.dz.mqtt_udp.PublishPacket

class ScreenCaptureView(val context: Context, private val packetFlow: SharedFlow<PublishPacket>, val pairingService: PairingService, val deviceId: String, val closeInterruptionDialog: () -> Unit) : ScreenCaptureContract.View {

    private lateinit var screenCapturePresenter: ScreenCapturePresenter
    /**
     * Non-null only while a notification started in the background is pending.
     */
    private var latestIpAddress: String? = null


    companion object {
        const val ENCRYPTION_TYPE = "TLS1_2"
    }

    /** Called when the hosting activity is created.  */
    override fun onCreated() {
        setPresenter()
        screenCapturePresenter.startService()
    }

    override fun startDisplayActivity(ipAddress: String, autoConnect: Boolean) {
        closeInterruptionDialog.invoke() // close an open interruption dialog before the display activity is shown
        val intent = Intent(context, DisplayActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        val intentWithExtras = setIntentExtras(ipAddress, intent, autoConnect)
        context.startActivity(intentWithExtras)
        // Any notification raised earlier for a background packet is dropped, because the
        // connection is now shown directly.
        stopNotificationService()
    }

    override fun startNotificationService(ipAddress: String, autoConnect: Boolean) {
        val intent = setIntentExtras(ipAddress, Intent(context, NotificationService::class.java), autoConnect)
        context.startForegroundService(intent)
        latestIpAddress = ipAddress
    }

    override fun stopNotificationAndClearIpAddress() {
        stopNotificationService()
        latestIpAddress = null
    }

    override fun onLandingActivityStarted() {
        if(!isActivityInForeground()) {
            // Copying the mutable property into a local lets the null check smart-cast it.
            val ipAddress = latestIpAddress
            if(ipAddress != null) {
                startDisplayActivity(ipAddress, true)
                // Cleared so that a later landing start does not reopen the same address.
                latestIpAddress = null
            }
        }
    }

    override fun isActivityInForeground(): Boolean {
        // The cast throws if the context is not an AppCompatActivity. Only the RESUMED state
        // passes, so a started but paused activity counts as in the background.
        return (context as AppCompatActivity).lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
    }

    override fun onDestroyed() {
        stopNotificationService()
        screenCapturePresenter.stopService()
    }

    private fun setPresenter() {
            val screenCaptureManager = ScreenCaptureManager(packetsFlow = packetFlow, pairingService = pairingService, deviceId = deviceId)
            screenCapturePresenter = ScreenCapturePresenter(screenCaptureManager, this)

    }

    private fun setIntentExtras(ipAddress: String, intent: Intent, autoConnect:Boolean): Intent {
        intent.putExtra(
            "com.example.myfirstapp.MESSAGE",
            PROTOCOL_V3DDK_DISCOVERY_HOST_INFO_2(
                "",
                28253,
                ipAddress
            ) as Serializable
        )
        if (autoConnect) intent.putExtra("com.example.myfirstapp.MESSAGE2", true)
        // This sends the ordinal of the TLS1_2 enum constant, not its name, so the receiver must
        // read it with the same enum order.
        intent.putExtra("ph.dorrorex.httpwww.dorrorex.ENCRYPTION_TYPE", CONST.EncryptionType.valueOf(ENCRYPTION_TYPE).ordinal)
        // An empty identity is sent when no device is paired.
        intent.putExtra("ph.dorrorex.httpwww.dorrorex.ENCRYPTION_IDENTITY", pairingService.getPairedDevice()?.id ?:"")
        intent.putExtra("ph.dorrorex.httpwww.dorrorex.ENCRYPTION_PSK", pairingService.getPairingKey())
        return intent
    }


    private fun stopNotificationService() {
        val stopIntent = Intent(context, NotificationService::class.java)
        context.stopService(stopIntent)
    }

}
