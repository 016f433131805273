/*
 * Suspends on a shared stream of MQTT/UDP publish packets until an unpair message on this device's
 * topic carries the given remote device id as its payload.
 */
package com.lenovo.hec.companionapp.pairing.listener

import com.lenovo.hec.companionapp.coroutines.dispatchers.DispatcherProvider
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext
import ru.dz.mqtt_udp.PublishPacket
import timber.log.Timber

@Singleton
class Unpair @Inject constructor(
    private val deviceId: String,
    private val packetsFlow: SharedFlow<@JvmSuppressWildcards PublishPacket>,
    private val dispatcherProvider: DispatcherProvider
) {
    /** Suspends until an unpair request from [remoteDeviceId] arrives on this device's unpair topic. */
    suspend fun start(remoteDeviceId: String): Unit =
        withContext(dispatcherProvider.io()) {
            // first() stops collecting at the first match and then returns; with no match, start
            // stays suspended.
            packetsFlow
                .filter { it.topic == "companion/unpair/$deviceId" }
                .map {
                    // Logs every packet on this topic, even ones whose payload names another
                    // device and are dropped below.
                    Timber.d("Received unpair request")
                    // The payload string must equal remoteDeviceId exactly.
                    it.getValueString()
                }
                .filter { it == remoteDeviceId }
                .first()
        }
}
