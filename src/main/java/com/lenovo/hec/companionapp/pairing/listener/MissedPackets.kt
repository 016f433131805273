/*
 * Waits for one MQTT-UDP publish packet on this device's missed-packets topic and turns its
 * comma-separated payload into a list of packet numbers. Collection runs on the IO dispatcher
 * under a timeout read from build config. The first matching packet ends the wait.
 */
package com.lenovo.hec.companionapp.pairing.listener

import com.lenovo.hec.companionapp.BuildConfig
import com.lenovo.hec.companionapp.coroutines.dispatchers.DispatcherProvider
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import ru.dz.mqtt_udp.PublishPacket

class MissedPackets(
    private val deviceId: String,
    private val packetsFlow: SharedFlow<PublishPacket>,
    private val dispatcherProvider: DispatcherProvider,
) {

    @Throws(TimeoutCancellationException::class)
    suspend fun start(): List<Int> = withContext(dispatcherProvider.io()) {
        // If no matching packet arrives in time, TimeoutCancellationException propagates to the
        // caller.
        withTimeout(RECEIVE_PACKET_TIMEOUT) {
            packetsFlow
                .filter { it.topic == "$MISSED_PACKETS_TOPIC/$deviceId" }
                .map {
                    val packetsString = it.valueString

                    // Comma-separated packet numbers; nothing means no missed packets
                    if (packetsString.isNullOrBlank()) {
                        emptyList()
                    } else {
                        // Entries are not trimmed, so "3,4" gives [3, 4] but "3, 4" throws
                        // NumberFormatException.
                        packetsString.split(",").map { number -> number.toInt() }
                    }
                }
                .first()
        }
    }

    companion object {
        const val MISSED_PACKETS_TOPIC = "companion/missed-packets"
        /**
         * withTimeout reads this Long as milliseconds.
         */
        val RECEIVE_PACKET_TIMEOUT: Long = BuildConfig.receiverPacketTimeout
    }

}
