/*
 * Wires incoming MQTT/UDP packets into the graph. It provides a PacketSourceServer that has
 * already been started, exposes Receiver's stream as SharedFlow<PublishPacket>, and makes
 * GlobalScope the unqualified CoroutineScope.
 */
package com.lenovo.hec.companionapp.di

import com.lenovo.hec.companionapp.mqtt.udp.wrapper.Receiver
import kotlinx.coroutines.flow.SharedFlow
import ru.dz.mqtt_udp.PacketSourceServer
import ru.dz.mqtt_udp.PublishPacket
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope

@Module
@InstallIn(SingletonComponent::class)
object MqttUdpWrapperModule {
    @Provides
    fun providesGlobalScope(): CoroutineScope = GlobalScope

    /**
     * The server listens from the start; Receiver attaches its sink to it.
     */
    @Provides
    fun providesPacketSourceServer(): PacketSourceServer = PacketSourceServer().also { it.requestStart() }

    /**
     * Consumers can collect packets without depending on Receiver.
     */
    @Provides
    fun providesPacketsFlow(receiver: Receiver): SharedFlow<PublishPacket> = receiver.packets
}
