/*
 * Listens for device-info packets from a companion and reconciles them with the stored pairing.
 * start creates a fresh IO scope and launches handlePacket, which keeps only receiver packets on
 * the device-info topic, parses each JSON payload and stamps it with the sender's address. A
 * packet whose id differs from the paired device's, or any packet while nothing is paired, makes
 * it send an unpair message back to that address. A matching id with a changed ip or port rewrites
 * the saved pairing. stop cancels the scope, after which start may be called again.
 */
package com.lenovo.hec.companionapp.companiondevicedetail

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.lenovo.hec.companionapp.companiondevicedetail.data.CompanionDeviceDetail
import com.lenovo.hec.companionapp.coroutines.dispatchers.DispatcherProvider
import com.lenovo.hec.companionapp.mqtt.udp.wrapper.Receiver
import com.lenovo.hec.companionapp.mqtt.udp.wrapper.Sender
import com.lenovo.hec.companionapp.pairing.PairingManager
import com.lenovo.hec.companionapp.pairing.data.PairedDeviceInfo
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import ru.dz.mqtt_udp.PublishPacket
import timber.log.Timber

class CompanionDeviceDetailListener @Inject constructor(
    private val receiver: Receiver,
    private val dispatcherProvider: DispatcherProvider,
    private val pairingManager: PairingManager,
    private val sender: Sender,
    private val deviceId: String
) {

    /**
     * lateinit so that start can use isInitialized to tell whether a scope was ever created.
     */
    private lateinit var coroutineScope: CoroutineScope

    companion object {
        const val COMPANION_DEVICE_DETAIL = "companion/device-info"
    }

    fun start() {
        // Stops a second collector from being launched while the current scope is live; after stop
        // the scope is cancelled, isActive is false, and a new scope is built.
        if (::coroutineScope.isInitialized && coroutineScope.isActive) {
            return
        }
        coroutineScope = CoroutineScope(Job() + dispatcherProvider.io())

        coroutineScope.launch {
            handlePacket()
        }
    }

    fun stop() {
        if (::coroutineScope.isInitialized) {
            coroutineScope.cancel()
        }
    }

    /**
     * Suspends for as long as the packet flow keeps emitting, so it returns only when that flow
     * completes or the scope is cancelled.
     */
    suspend fun handlePacket() = withContext(dispatcherProvider.io()) {
        receiver.packets
            .filter {
                it.topic == COMPANION_DEVICE_DETAIL
            }
            .map {
                parseCompanionDeviceInfoPacket(it)
            }.collect {
                // A null here comes from a payload that failed to parse, and that packet is
                // skipped.
                it?.let {
                    pairingManager.pairedDevice?.let { info ->
                        val companionIp = it.ip.hostAddress
                        val port = it.port
                        val isIdChanged = info.id != it.id
                        val isConnectionDetailsChanged = info.ip != companionIp || info.port != port

                        if (isIdChanged) {
                            // A different device answered: ask it to drop its pairing with us
                            Timber.d("<<Heartbeat>> Response received from unknown device (${it.id})")
                            sender.send(
                                "companion/unpair/" + it.id,
                                deviceId,
                                it.ip
                            )
                            Timber.d("<<Heartbeat>> Sent unpair request")
                        } else if (isConnectionDetailsChanged) {
                            Timber.d("<<Heartbeat>> Response received from companion (${it.id})")
                            // Keeps id, name and type from the stored record and takes only the
                            // new ip and port.
                            pairingManager.savePairedDevice(
                                PairedDeviceInfo(
                                    info.id,
                                    info.name,
                                    info.type,
                                    companionIp,
                                    port
                                )
                            )
                            Timber.d("<<Heartbeat>> Updated companion info")
                        }
                    } ?: run {
                        Timber.d("<<Heartbeat>> Received response from windows, but android in unpaired state")
                        sender.send(
                            "companion/unpair/" + it.id,
                            deviceId,
                            it.ip
                        )
                        Timber.d("<<Heartbeat>> Sent unpair request")
                    }
                }
            }
    }

    private fun parseCompanionDeviceInfoPacket(packet: PublishPacket): CompanionDeviceDetail? {
        // Only JsonSyntaxException is caught; other exceptions propagate into collect and end the
        // collector. A null result from Gson also yields null through the safe call.
        return try {
            val companionDeviceDetail = Gson().fromJson(
                packet.getValueString(),
                CompanionDeviceDetail::class.java
            )
            // The ip comes from the packet's source address and replaces whatever the payload
            // held; the port stays as parsed.
            val ip = packet.from.inetAddress
            companionDeviceDetail?.copy(ip = ip)
        } catch (e: JsonSyntaxException) {
            Timber.e(e, "unable to parse payload from json")
            null
        }
    }
}
