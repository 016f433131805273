/*
 * Bridges packets from the MQTT/UDP packet source server into a coroutine SharedFlow. Construction
 * registers a sink callback on the server and installs a global error handler. The sink hands each
 * publish packet to its own coroutine on the IO dispatcher, which emits it to collectors of
 * packets. IO or Protocol errors stop the server, re-register the sink and start the server again.
 */
package com.lenovo.hec.companionapp.mqtt.udp.wrapper

import com.lenovo.hec.companionapp.coroutines.dispatchers.DispatcherProvider
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch
import ru.dz.mqtt_udp.IPacket
import ru.dz.mqtt_udp.PacketSourceServer
import ru.dz.mqtt_udp.PublishPacket
import ru.dz.mqtt_udp.util.ErrorType
import ru.dz.mqtt_udp.util.GlobalErrorHandler
import timber.log.Timber

@Singleton
class Receiver @Inject constructor(
    private val packetSourceServer: PacketSourceServer,
    private val dispatcherProvider: DispatcherProvider,
    private val globalScope: CoroutineScope = GlobalScope
) {
    /**
     * New collectors first receive the last two emitted packets. With no extra buffer and SUSPEND,
     * emit waits for slow subscribers, and that wait happens in a launched coroutine rather than
     * in the sink callback.
     */
    private val _packets = MutableSharedFlow<PublishPacket>(
        replay = 2,
        extraBufferCapacity = 0,
        onBufferOverflow = BufferOverflow.SUSPEND
    )

    val packets: SharedFlow<PublishPacket> = _packets
    /**
     * Only the two replayed packets are cleared, so later collectors start with new packets;
     * current subscribers are unaffected.
     */
    fun resetFlow() {
        _packets.resetReplayCache()
    }

    init {
        start()
        GlobalErrorHandler.setHandler { type, errorMessage ->
            Timber.e("<MQTT/UDP> error $type, $errorMessage")
            // Other error types are only logged.
            if (type == ErrorType.IO || type == ErrorType.Protocol) {
                resetReceiverSocket()
            }
        }
    }

    fun start() {
        Timber.d( "<MQTT/UDP> Starting receiver")
        packetSourceServer.setSink { packet ->
            processPacket(packet)
        }
    }

    fun stop() {
        Timber.d( "<MQTT/UDP> Stopping receiver")
        packetSourceServer.setSink(null)
    }

    /**
     * The sink is detached and re-attached between the server's stop and start requests.
     */
    private fun resetReceiverSocket() {
        Timber.d( "<MQTT/UDP> Stopping packet source server")
        packetSourceServer.requestStop()
        stop()
        start()
        Timber.d( "<MQTT/UDP> Starting packet source server")
        packetSourceServer.requestStart()
    }

    private fun processPacket(packet: IPacket) {
        if (packet is PublishPacket) {
            // Each packet gets its own coroutine, so packets can reach the flow out of arrival
            // order.
            globalScope.launch(dispatcherProvider.io()) {
                // Packets on the discovery topic are dropped.
                if (packet.topic != "companion/discovery") {
                    Timber.d( "<<MQTT/UDP>> Received packet from ${packet.from} $packet")
                    _packets.emit(packet)
                }
            }
        }
    }
}
