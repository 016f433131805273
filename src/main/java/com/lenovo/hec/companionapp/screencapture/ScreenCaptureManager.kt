/*
 * Turns screen-share start and stop requests from the paired device, arriving on a shared flow of
 * publish packets, into caller callbacks. start stores both callbacks, creates a fresh IO-backed
 * scope and launches two independent collectors on the same flow. stop cancels that scope, so it
 * needs start to have run first or the lateinit scope throws. Both collectors read and flip the
 * static DisplayActivity.isScreenCaptured flag, which lets a start through only when no capture
 * runs and a stop only when one does.
 */
package com.lenovo.hec.companionapp.screencapture

import com.lenovo.hec.companionapp.DisplayActivity
import com.lenovo.hec.companionapp.coroutines.dispatchers.DefaultDispatcherProvider
import com.lenovo.hec.companionapp.coroutines.dispatchers.DispatcherProvider
import com.lenovo.hec.companionapp.pairing.PairingService
import com.lenovo.hec.companionapp.pairing.data.PairedDeviceInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import ru.dz.mqtt_udp.PublishPacket
import timber.log.Timber

class ScreenCaptureManager(
    private val dispatcherProvider: DispatcherProvider = DefaultDispatcherProvider(),
    private val packetsFlow: SharedFlow<PublishPacket>,
    internal val pairingService: PairingService,
    private val deviceId: String
) {
    companion object {
        private const val DEVICE_ID_PLACEHOLDER = "<device_id>"
        /**
         * Templates only; the validators swap the placeholder for this instance's deviceId, so
         * deviceId "abc" yields "companion/screenextend/abc".
         */
        const val SCREEN_SHARE_TOPIC = "companion/screenextend/$DEVICE_ID_PLACEHOLDER"
        const val SCREEN_SHARE_STOP_TOPIC = "companion/stopscreenextend/$DEVICE_ID_PLACEHOLDER"
    }

    private lateinit var scope: CoroutineScope
    private lateinit var packetReceivedFunc: (String) -> Unit
    private lateinit var stopPacketReceivedFunc: () -> Unit

    fun start(packetReceived: (String) -> Unit, stopScreenPacketReceived: () -> Unit) {
        this.packetReceivedFunc = packetReceived
        this.stopPacketReceivedFunc = stopScreenPacketReceived
        // A new Job per start means the collectors launched here are cancelled together by stop.
        scope = CoroutineScope(dispatcherProvider.io() + Job())
        screenCaptureStartListener()
        screenCaptureStopListener()
    }

    private fun screenCaptureStartListener() {
        scope.launch {
            listenShareScreenPacket()
        }
    }

    private fun screenCaptureStopListener() {
        scope.launch {
            listenScreenStopPacket()
        }
    }

    private suspend fun listenShareScreenPacket() {
        // Only share requests from the paired device while no capture is running
        packetsFlow
            .filter { packet ->
                val pairedDevice = pairingService.getPairedDevice()
                // The paired device is looked up for every packet, so unpairing takes effect on
                // the next packet.
                pairedDevice != null && isValidShareScreenPayload(packet, pairedDevice)
                        && !DisplayActivity.isScreenCaptured
            }
            .flowOn(dispatcherProvider.main())
            .collect { packet ->
                DisplayActivity.isScreenCaptured = true
                // The flag is set before the callback, so a repeated start packet arriving
                // meanwhile fails the filter.
                screenSharePacketReceived(packet)
                // This only ends the current lambda call; collection keeps running for later
                // packets until the scope is cancelled.
                return@collect
            }
    }

    private suspend fun listenScreenStopPacket() {
        // Only stop requests from the paired device while a capture is running
        packetsFlow
            .filter { packet ->
                val pairedDevice = pairingService.getPairedDevice()
                pairedDevice != null && isValidStopScreenPayload(packet, pairedDevice)
                        && DisplayActivity.isScreenCaptured
            }
            .collect {
                stopPacketReceivedFunc()
                // Cleared after the callback, so the next valid start packet can begin a new
                // capture.
                DisplayActivity.isScreenCaptured = false
                return@collect
            }
    }

    private fun screenSharePacketReceived(packet: PublishPacket) =
        if (packet.from != null) {
            // Hands the sender's IP address as text to the start callback.
            packetReceivedFunc(packet.from.inetAddress.hostAddress)
        } else {
            Timber.d("Cannot retrieve IP address from the packet")
        }

    fun stop() {
        scope.cancel()
    }

    /**
     * Valid only when the topic carries this device's id and the payload text equals the paired
     * device's id.
     */
    internal fun isValidShareScreenPayload(
        packet: PublishPacket,
        pairedDevice: PairedDeviceInfo
    ): Boolean =
        packet.topic == SCREEN_SHARE_TOPIC.replace(DEVICE_ID_PLACEHOLDER, deviceId)
                && packet.valueString == pairedDevice.id

    /**
     * Same check as for start, against the stop topic.
     */
    internal fun isValidStopScreenPayload(
        packet: PublishPacket,
        pairedDevice: PairedDeviceInfo
    ): Boolean =
        packet.topic == SCREEN_SHARE_STOP_TOPIC.replace(DEVICE_ID_PLACEHOLDER, deviceId)
                && packet.valueString == pairedDevice.id
}
