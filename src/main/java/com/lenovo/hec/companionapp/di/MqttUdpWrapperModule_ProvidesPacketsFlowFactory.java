/*
 * Exposes a packet stream as a SharedFlow<PublishPacket> binding. get() resolves a Receiver and
 * passes it to MqttUdpWrapperModule.INSTANCE.providesPacketsFlow. A null result from the module
 * raises NullPointerException through checkNotNullFromProvides.
 */
package com.lenovo.hec.companionapp.di;

import com.lenovo.hec.companionapp.mqtt.udp.wrapper.Receiver;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import kotlinx.coroutines.flow.SharedFlow;

import ru.dz.mqtt_udp.PublishPacket;

public final class MqttUdpWrapperModule_ProvidesPacketsFlowFactory implements Factory<SharedFlow<PublishPacket>> {
  private final Provider<Receiver> receiverProvider;

  public MqttUdpWrapperModule_ProvidesPacketsFlowFactory(Provider<Receiver> receiverProvider) {
    this.receiverProvider = receiverProvider;
  }

  @Override
  public SharedFlow<PublishPacket> get() {
    return providesPacketsFlow(receiverProvider.get());
  }

  public static MqttUdpWrapperModule_ProvidesPacketsFlowFactory create(
      Provider<Receiver> receiverProvider) {
    return new MqttUdpWrapperModule_ProvidesPacketsFlowFactory(receiverProvider);
  }

  public static SharedFlow<PublishPacket> providesPacketsFlow(Receiver receiver) {
    return Preconditions.checkNotNullFromProvides(MqttUdpWrapperModule.INSTANCE.providesPacketsFlow(receiver));
  }
}
