/*
 * Dagger factory for the Unpair listener, built from a device id, a shared flow of PublishPacket
 * values and a DispatcherProvider. get() resolves the three providers and passes their values to
 * newInstance, while create only wraps the providers.
 */
package com.lenovo.hec.companionapp.pairing.listener;

import com.lenovo.hec.companionapp.coroutines.dispatchers.DispatcherProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.coroutines.flow.SharedFlow;

import ru.dz.mqtt_udp.PublishPacket;

public final class Unpair_Factory implements Factory<Unpair> {
  private final Provider<String> deviceIdProvider;

  /**
   * Supplies the PublishPacket flow given to the listener; since it is a SharedFlow, one stream
   * can be collected by several consumers at once.
   */
  private final Provider<SharedFlow<PublishPacket>> packetsFlowProvider;

  private final Provider<DispatcherProvider> dispatcherProvider;

  public Unpair_Factory(Provider<String> deviceIdProvider,
      Provider<SharedFlow<PublishPacket>> packetsFlowProvider,
      Provider<DispatcherProvider> dispatcherProvider) {
    this.deviceIdProvider = deviceIdProvider;
    this.packetsFlowProvider = packetsFlowProvider;
    this.dispatcherProvider = dispatcherProvider;
  }

  @Override
  public Unpair get() {
    // Each call returns a new Unpair built from the providers' current values.
    return newInstance(deviceIdProvider.get(), packetsFlowProvider.get(), dispatcherProvider.get());
  }

  public static Unpair_Factory create(Provider<String> deviceIdProvider,
      Provider<SharedFlow<PublishPacket>> packetsFlowProvider,
      Provider<DispatcherProvider> dispatcherProvider) {
    return new Unpair_Factory(deviceIdProvider, packetsFlowProvider, dispatcherProvider);
  }

  public static Unpair newInstance(String deviceId, SharedFlow<PublishPacket> packetsFlow,
      DispatcherProvider dispatcherProvider) {
    return new Unpair(deviceId, packetsFlow, dispatcherProvider);
  }
}
