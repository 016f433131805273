package com.lenovo.hec.companionapp.pairing

import com.google.gson.JsonSyntaxException
import com.lenovo.hec.companionapp.coroutines.dispatchers.DispatcherProvider
import com.lenovo.hec.companionapp.mqtt.udp.wrapper.Receiver
import com.lenovo.hec.companionapp.mqtt.udp.wrapper.Sender
import com.lenovo.hec.companionapp.mqtt.udp.wrapper.exception.RetryThresholdExceededException
import com.lenovo.hec.companionapp.pairing.data.PairedDeviceInfo
import com.lenovo.hec.companionapp.pairing.data.PairingRequest
import com.lenovo.hec.companionapp.pairing.jpake.JPAKEManager
import com.lenovo.hec.companionapp.pairing.listener.MissedPackets
import com.lenovo.hec.companionapp.pairing.listener.PairingInvite
import com.lenovo.hec.companionapp.pairing.listener.Payload
import com.lenovo.hec.companionapp.pairing.listener.Unpair
import java.io.IOException
import java.net.InetAddress
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.bouncycastle.crypto.CryptoException
import ru.dz.mqtt_udp.Engine
import ru.dz.mqtt_udp.PublishPacket
import timber.log.Timber

/**
 * Service that pairs with a remote device using JPAKE. Payloads are exchanged with the remote
 * device until the pairing completes; the resulting shared key and the paired device information
 * are then saved through the [PairingManager].
 */
class PairingService @Inject constructor(
    private val deviceId: String,
    private val receiver: Receiver,
    private val unpairListener: Unpair,
    private val pairingManager: PairingManager,
    private val dispatcherProvider: DispatcherProvider
) {
    private lateinit var devicePairedFunc: (String) -> Unit
    private lateinit var onPairingStartFunc: () -> Unit
    private lateinit var onPairingFailureFunc: () -> Unit
    private lateinit var getPairingCodeFunc: () -> String
    private lateinit var pairingScope: CoroutineScope
    private lateinit var unpairScope: CoroutineScope
    private var pairingRequest: PairingRequest? = null
    private var pairingFailed = false

    /**
     * Starts pairing process. Waits for a pairing invite and once the pairing code is received, it
     * is used to initialize JPAKE pairing process
     *
     * [getPairingCode] Callback function to get pairing code during pairing process
     * [devicePaired] Callback function once paired successfully
     * [onPairingStart] Callback function once a pairing invite has been received
     * [onPairingFailure] Callback function when encountered an error or
     * retry threshold exceeded
     */
    fun start(
        getPairingCode: () -> String,
        devicePaired: (deviceName: String) -> Unit,
        onPairingStart: () -> Unit,
        onPairingFailure: () -> Unit
    ) {
        Timber.d("start pairing invoked")

        // A second call while pairing is active returns early, keeping the first call's callbacks.
        if (this::pairingScope.isInitialized && pairingScope.isActive) {
            Timber.d("pairingScope already initialized and active")
            return
        }

        Timber.d("Pairing service started")
        pairingFailed = false
        devicePairedFunc = devicePaired
        onPairingStartFunc = onPairingStart
        onPairingFailureFunc = onPairingFailure
        getPairingCodeFunc = getPairingCode

        // Each start gets its own Job, so cancel() stops only this attempt's coroutines.
        pairingScope = CoroutineScope(Job() + dispatcherProvider.io())

        Engine.setThrottle(MQTT_UDP_ENGINE_THROTTLE)

        // Start initializing pairing process but return pairingRequest object once done
        val listenPairingInvite = PairingInvite(receiver.packets, deviceId, dispatcherProvider)

        pairingScope.launch {
            // Listening to pairing invites
            pairingRequest = listenPairingInvite.start()

            onPairingStartFunc()

            // Initiate pairing process
            initJPAKEPairing(
                pairingCode = getPairingCode(),
                remoteDeviceId = pairingRequest!!.deviceId,
                remoteDeviceName = pairingRequest!!.deviceName,
                remoteDeviceAddress = pairingRequest!!.deviceAddress
            )
        }
    }

    fun stop() {
        if (this::pairingScope.isInitialized && pairingScope.isActive)
            pairingScope.cancel()
    }

    fun stopUnpair() {
        if (this::unpairScope.isInitialized && unpairScope.isActive)
            unpairScope.cancel()
    }

    /**
     * Handle paired outcomes for each payload
     */
    private fun handlePairing() {
        // This runs from initJPAKEPairing's finally block, so every attempt ends here, whether it
        // succeeded or failed.
        if (pairingFailed) {
            onPairingFailureFunc() // Notify about the failure
            restart()
        } else {
            stop()
            // The callback runs in a separate scope on the main dispatcher, so cancelling
            // pairingScope just above does not cut it off.
            CoroutineScope(dispatcherProvider.main()).launch {
                val pairedDevice = pairingManager.pairedDevice
                Timber.d("Paired device- ${pairedDevice?.name} details saved")
                pairingRequest?.run {
                    devicePairedFunc(deviceName)
                }
            }
        }
    }

    private fun restart() {
        // If stop() cancelled the scope mid-exchange, the cancellation is caught by the generic
        // Exception handler, so the failure callback still fires. This check then keeps pairing
        // from starting again.
        if (pairingScope.isActive) {
            // The scope must be cancelled before start(), or start() would see an active scope and
            // return without doing anything. pairingFailed is reset so the next attempt is not
            // counted as failed.
            stop()
            pairingFailed = false
            Timber.d("Restart Pairing service")
            start(getPairingCodeFunc, devicePairedFunc, onPairingStartFunc, onPairingFailureFunc)
        } else
            Timber.d("Pairing service is not running")
    }

    /**
     * Initiates pairing process using JPAKE.
     * @param remoteDeviceAddress Device address from pairing request payload.
     * @param pairingCode A code used in pairing process.
     */
    internal suspend fun initJPAKEPairing(
        pairingCode: String,
        remoteDeviceId: String,
        remoteDeviceName: String,
        remoteDeviceAddress: InetAddress
    ) {
        try {
            val jpakeManager = JPAKEManager(deviceId, pairingCode)

            // Generate the first JPAKE payload to send
            var payload = jpakeManager.getFirstPayload()

            // Generate payload to send until pairing completes
            while (payload != null) {
                // Once JPAKE reports completion, the last payload goes out once as a raw
                // PublishPacket, without PairingSender's retry handling, and the loop ends. The
                // payload is put into the JSON string unescaped, so it must not contain quote or
                // backslash characters.
                if (jpakeManager.isPairingComplete()) {
                    val jsonPayload = "{\"n\":1,\"i\":0,\"d\":\"${payload}\"}"
                    val remoteDeviceTopic = "$PAIRING_TOPIC/${remoteDeviceId}"
                    val pubPacket = PublishPacket(
                        remoteDeviceTopic,
                        jsonPayload
                    )
                    Timber.d("Sending round 4 payload")
                    pubPacket.send(remoteDeviceAddress)
                    break
                }

                sendPayload(payload, remoteDeviceId, remoteDeviceAddress)

                payload = receivePayload(remoteDeviceId)
                // The remote side sends this fixed text instead of a payload to reject the code.
                // Throwing here sends it down the failure path.
                if (payload == INVALID_PAIRING_CODE_MESSAGE) {
                    Timber.d("Terminating pairing process")
                    throw CryptoException("Invalid pairing code")
                }

                payload = jpakeManager.getNextPayload(payload)
            }

            // This is reached only when the loop ends, either through the break or when
            // getNextPayload returns null.
            val key = jpakeManager.getSymmetricKey()

            // Save the generated key
            pairingManager.savePairingKey(key)
            pairingManager.savePairedDevice(
                PairedDeviceInfo(
                    id = remoteDeviceId,
                    name = remoteDeviceName,
                    type = "PC",
                    ip = remoteDeviceAddress.hostAddress,
                    port = ""
                )
            )

            Timber.d("The device paired with $remoteDeviceName")
        } catch (ex: RetryThresholdExceededException) {
            // Every handler marks the attempt as failed. handlePairing then reports the failure
            // and restarts listening for invites.
            pairingFailed = true
            Timber.tag("RetryThresholdException").d(ex.message)
        } catch (ex: IOException) {
            pairingFailed = true
            Timber.tag("IOException").d(ex.message)
        } catch (ex: JsonSyntaxException) {
            pairingFailed = true
            Timber.tag("JsonSyntaxException").d(ex.message)
        } catch (ex: CryptoException) {
            pairingFailed = true
            Timber.tag("CryptoException").d(ex.message)
        } catch (ex: TimeoutCancellationException) {
            pairingFailed = true
            Timber.tag("TimeoutCancellationEx").d(ex.message)
        } catch (ex: IllegalStateException) {
            pairingFailed = true
            Timber.tag("IllegalStateException").d(ex.message)
        } catch (ex: Exception) {
            pairingFailed = true
            Timber.tag("Exception").d(ex.message)
        } finally {
            Timber.d("Pairing service finally stop pairing service")
            handlePairing()
        }
    }

    /**
     * Listens to payload from remote device during pairing process.
     * @param remoteDeviceId - Device id of the remote device which is trying to initiate pairing with
     * current device.
     *
     * @return String type containing data sent from remote device
     */
    @Throws(TimeoutCancellationException::class)
    internal suspend fun receivePayload(remoteDeviceId: String): String {
        // Payloads are received on this device's own topic and sent on the remote device's topic.
        val topic = "$PAIRING_TOPIC/$deviceId"
        val payload = Payload(
            topic = topic,
            remoteDeviceId = remoteDeviceId,
            dispatcherProvider = dispatcherProvider,
            receiver = receiver,
            packetSender = Sender()
        )
        return payload.start()
    }

    /**
     * Sends payload to the remote device during pairing process.
     * @param payload - Payload data to be sent to remote device
     * @param remoteDeviceId - Device id of the remote device which is trying to initiate pairing with
     * current device.
     * @param remoteDeviceAddress - Address of the remote device
     */
    @Throws(IOException::class, RetryThresholdExceededException::class, TimeoutCancellationException::class)
    internal suspend fun sendPayload(
        payload: String,
        remoteDeviceId: String,
        remoteDeviceAddress: InetAddress
    ) {
        val topic = "$PAIRING_TOPIC/$remoteDeviceId"
        val sender = Sender()

        // MissedPackets watches the same shared receiver stream that PairingSender uses while
        // sending.
        val missedPackets = MissedPackets(
            deviceId = deviceId,
            packetsFlow = receiver.packets,
            dispatcherProvider = dispatcherProvider
        )

        val pairingSender = PairingSender(
            dispatcherProvider = dispatcherProvider,
            packetSender = sender,
            receiver = receiver,
            missedPackets = missedPackets
        )

        pairingSender.send(topic, payload, remoteDeviceAddress)
    }

    fun getPairedDevice() = pairingManager.pairedDevice

    fun getPairingKey(): String? = pairingManager.pairingKey


    fun unpair() {
        // Stopping listening for unpair event
        if (this::unpairScope.isInitialized && unpairScope.isActive) unpairScope.cancel()

        CoroutineScope(dispatcherProvider.io()).launch {
            // The id and address are read before pairingManager.unpair() runs. If nothing is
            // paired, ip is null and InetAddress.getByName(null) resolves to the loopback address.
            val pairedDeviceId = pairingManager.pairedDevice?.id
            val address = InetAddress.getByName(pairingManager.pairedDevice?.ip)

            // Local pairing data is removed before the remote device is notified. A failed send is
            // only logged, so the local unpair stands either way.
            pairingManager.unpair()

            try {
                Sender().send(
                    topic = "$UNPAIR_TOPIC/$pairedDeviceId",
                    value = deviceId,
                    inetAddress = address
                )
                Timber.d("Sending unpair packet to remote device id- $pairedDeviceId")
            } catch (ex: Throwable) {
                Timber.e(ex)
            }
        }
    }

    fun listenUnpairRequest(onUnpair: () -> Unit) {
        unpairScope = CoroutineScope(Job() + dispatcherProvider.io())

        unpairScope.launch {
            // This needs a saved paired device; otherwise the !! throws inside the coroutine.
            unpairListener.start(pairingManager.pairedDevice!!.id)
            handleUnpairRequest(onUnpair)
        }
    }

    internal suspend fun handleUnpairRequest(onUnpair: () -> Unit) {
        // Local pairing data is cleared before the caller is notified on the main dispatcher.
        pairingManager.unpair()
        withContext(dispatcherProvider.main()) {
            onUnpair()
        }
    }

    companion object {
        const val MQTT_UDP_ENGINE_THROTTLE = 0
        const val DEVICE_ID_PLACEHOLDER = "<device_id>"
        const val PAIRING_TOPIC = "companion/pairing"
        const val PAIRING_INVITE_TOPIC = "companion/pair-invite/$DEVICE_ID_PLACEHOLDER"
        const val UNPAIR_TOPIC = "companion/unpair"

        /**
         * The received payload is compared against this exact text.
         */
        const val INVALID_PAIRING_CODE_MESSAGE = "terminate pairing process"
    }
}
