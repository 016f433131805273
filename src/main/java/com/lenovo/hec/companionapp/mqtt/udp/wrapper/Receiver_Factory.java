/*
 * Builds Receiver instances from a PacketSourceServer, a DispatcherProvider and a CoroutineScope.
 * get() resolves all three on every call and passes them to newInstance, which invokes the
 * constructor. Receiver is also requested by CompanionDeviceDetailListener_Factory,
 * MqttUdpWrapperModule_ProvidesPacketsFlowFactory and LandingPageActivity_MembersInjector, so its
 * binding decides whether they share one receiver.
 */
package com.lenovo.hec.companionapp.mqtt.udp.wrapper;

import com.lenovo.hec.companionapp.coroutines.dispatchers.DispatcherProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineScope;

import ru.dz.mqtt_udp.PacketSourceServer;

public final class Receiver_Factory implements Factory<Receiver> {
  private final Provider<PacketSourceServer> packetSourceServerProvider;

  private final Provider<DispatcherProvider> dispatcherProvider;

  private final Provider<CoroutineScope> globalScopeProvider;

  public Receiver_Factory(Provider<PacketSourceServer> packetSourceServerProvider,
      Provider<DispatcherProvider> dispatcherProvider,
      Provider<CoroutineScope> globalScopeProvider) {
    this.packetSourceServerProvider = packetSourceServerProvider;
    this.dispatcherProvider = dispatcherProvider;
    this.globalScopeProvider = globalScopeProvider;
  }

  @Override
  public Receiver get() {
    return newInstance(packetSourceServerProvider.get(), dispatcherProvider.get(), globalScopeProvider.get());
  }

  public static Receiver_Factory create(Provider<PacketSourceServer> packetSourceServerProvider,
      Provider<DispatcherProvider> dispatcherProvider,
      Provider<CoroutineScope> globalScopeProvider) {
    return new Receiver_Factory(packetSourceServerProvider, dispatcherProvider, globalScopeProvider);
  }

  /**
   * The order of packet source server, dispatcher provider and global scope must match Receiver's
   * constructor parameters.
   */
  public static Receiver newInstance(PacketSourceServer packetSourceServer,
      DispatcherProvider dispatcherProvider, CoroutineScope globalScope) {
    return new Receiver(packetSourceServer, dispatcherProvider, globalScope);
  }
}
