/*
 * Dagger factory for PairingService, which takes five dependencies: a device id string, a
 * Receiver, the Unpair listener, a PairingManager and a DispatcherProvider. Each sits behind its
 * own provider, so nothing is resolved until get() is called. create builds the factory from
 * providers, and newInstance builds the service from values already at hand.
 */
package com.lenovo.hec.companionapp.pairing;

import com.lenovo.hec.companionapp.coroutines.dispatchers.DispatcherProvider;
import com.lenovo.hec.companionapp.mqtt.udp.wrapper.Receiver;
import com.lenovo.hec.companionapp.pairing.listener.Unpair;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PairingService_Factory implements Factory<PairingService> {
  private final Provider<String> deviceIdProvider;

  private final Provider<Receiver> receiverProvider;

  private final Provider<Unpair> unpairListenerProvider;

  private final Provider<PairingManager> pairingManagerProvider;

  private final Provider<DispatcherProvider> dispatcherProvider;

  public PairingService_Factory(Provider<String> deviceIdProvider,
      Provider<Receiver> receiverProvider, Provider<Unpair> unpairListenerProvider,
      Provider<PairingManager> pairingManagerProvider,
      Provider<DispatcherProvider> dispatcherProvider) {
    this.deviceIdProvider = deviceIdProvider;
    this.receiverProvider = receiverProvider;
    this.unpairListenerProvider = unpairListenerProvider;
    this.pairingManagerProvider = pairingManagerProvider;
    this.dispatcherProvider = dispatcherProvider;
  }

  @Override
  public PairingService get() {
    // Queries every provider on each call, in constructor order, so the service gets whatever each
    // provider yields at that moment.
    return newInstance(deviceIdProvider.get(), receiverProvider.get(), unpairListenerProvider.get(), pairingManagerProvider.get(), dispatcherProvider.get());
  }

  public static PairingService_Factory create(Provider<String> deviceIdProvider,
      Provider<Receiver> receiverProvider, Provider<Unpair> unpairListenerProvider,
      Provider<PairingManager> pairingManagerProvider,
      Provider<DispatcherProvider> dispatcherProvider) {
    return new PairingService_Factory(deviceIdProvider, receiverProvider, unpairListenerProvider, pairingManagerProvider, dispatcherProvider);
  }

  /**
   * The arguments follow the PairingService constructor's order, so this must change whenever that
   * constructor does.
   */
  public static PairingService newInstance(String deviceId, Receiver receiver, Unpair unpairListener,
      PairingManager pairingManager, DispatcherProvider dispatcherProvider) {
    return new PairingService(deviceId, receiver, unpairListener, pairingManager, dispatcherProvider);
  }
}
