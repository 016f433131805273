/*
 * Waits for the first pairing invite addressed to this device among incoming publish packets and
 * returns it as a PairingRequest. start() keeps only packets on this device's topic and parses
 * each JSON payload. It drops requests that lack an id or name and stamps the sender's address on
 * the result.
 */
package com.lenovo.hec.companionapp.pairing.listener

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.lenovo.hec.companionapp.coroutines.dispatchers.DispatcherProvider
import com.lenovo.hec.companionapp.pairing.data.PairingRequest
import java.net.InetAddress
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext
import ru.dz.mqtt_udp.PublishPacket
import timber.log.Timber

class PairingInvite(
    private val packetsFlow: SharedFlow<PublishPacket>,
    private val deviceId: String,
    private val dispatcherProvider: DispatcherProvider
) {

    /**
     * Suspends on the IO dispatcher until a matching packet arrives; first() stops collecting
     * after one invite, so each call takes a single invite.
     */
    suspend fun start(): PairingRequest = withContext(dispatcherProvider.io()) {

        return@withContext packetsFlow.filter {
            // For example, deviceId "abc" matches only the topic "companion/pair-invite/abc".
            it.topic == "companion/pair-invite/<device_id>".replace("<device_id>", deviceId)
        }.map {
            // The packet's source address is kept alongside the parsed request so that it can
            // replace the payload's address in the copy below.
            parsePairingRequest(it) to it.from.inetAddress
        }.filter {
            !it.first.deviceId.isNullOrBlank() && !it.first.deviceName.isNullOrBlank()
        }.map {
            it.first.copy(deviceAddress = it.second)
        }.first().also {
            Timber.d("Received pairing invite ${it.deviceId}, ${it.deviceName}, ${it.deviceAddress}")
        }
    }

    private fun parsePairingRequest(publishPacket: PublishPacket): PairingRequest {
        try {
            // A null result from fromJson, as for an empty payload, also falls through to the
            // fallback below.
            Gson().fromJson(publishPacket.valueString, PairingRequest::class.java)?.let { return it }
        } catch (e: JsonSyntaxException) {
            Timber.e(e, "unable to parse payload from json")
        }
        // Unparsable payload yields an empty request, dropped by the blank check in start()
        return PairingRequest("", "", InetAddress.getLocalHost())
    }
}
