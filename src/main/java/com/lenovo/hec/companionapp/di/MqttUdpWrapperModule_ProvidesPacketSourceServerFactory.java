/*
 * Supplies a PacketSourceServer from MqttUdpWrapperModule, needing no inputs. Because this factory
 * holds no state, create always returns one shared factory instance. Each get() still calls the
 * module anew.
 */
package com.lenovo.hec.companionapp.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import ru.dz.mqtt_udp.PacketSourceServer;

public final class MqttUdpWrapperModule_ProvidesPacketSourceServerFactory implements Factory<PacketSourceServer> {
  @Override
  public PacketSourceServer get() {
    return providesPacketSourceServer();
  }

  public static MqttUdpWrapperModule_ProvidesPacketSourceServerFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static PacketSourceServer providesPacketSourceServer() {
    return Preconditions.checkNotNullFromProvides(MqttUdpWrapperModule.INSTANCE.providesPacketSourceServer());
  }

  /**
   * JVM class initialization builds INSTANCE once, on the first call to create.
   */
  private static final class InstanceHolder {
    private static final MqttUdpWrapperModule_ProvidesPacketSourceServerFactory INSTANCE = new MqttUdpWrapperModule_ProvidesPacketSourceServerFactory();
  }
}
