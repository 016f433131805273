/*
 * Creates CompanionDeviceDetailListener instances from five Providers. get() resolves every
 * provider on each call and passes the results by position to newInstance, which invokes the
 * listener's constructor. create wraps provider references for a component, while newInstance
 * serves callers that already hold the five values.
 */
package com.lenovo.hec.companionapp.companiondevicedetail;

import com.lenovo.hec.companionapp.coroutines.dispatchers.DispatcherProvider;
import com.lenovo.hec.companionapp.mqtt.udp.wrapper.Receiver;
import com.lenovo.hec.companionapp.mqtt.udp.wrapper.Sender;
import com.lenovo.hec.companionapp.pairing.PairingManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CompanionDeviceDetailListener_Factory implements Factory<CompanionDeviceDetailListener> {
  private final Provider<Receiver> receiverProvider;

  private final Provider<DispatcherProvider> dispatcherProvider;

  private final Provider<PairingManager> pairingManagerProvider;

  private final Provider<Sender> senderProvider;

  private final Provider<String> deviceIdProvider;

  public CompanionDeviceDetailListener_Factory(Provider<Receiver> receiverProvider,
      Provider<DispatcherProvider> dispatcherProvider,
      Provider<PairingManager> pairingManagerProvider, Provider<Sender> senderProvider,
      Provider<String> deviceIdProvider) {
    this.receiverProvider = receiverProvider;
    this.dispatcherProvider = dispatcherProvider;
    this.pairingManagerProvider = pairingManagerProvider;
    this.senderProvider = senderProvider;
    this.deviceIdProvider = deviceIdProvider;
  }

  /**
   * Holds no cached result, so each call builds a new listener and asks all five providers again.
   */
  @Override
  public CompanionDeviceDetailListener get() {
    return newInstance(receiverProvider.get(), dispatcherProvider.get(), pairingManagerProvider.get(), senderProvider.get(), deviceIdProvider.get());
  }

  public static CompanionDeviceDetailListener_Factory create(
      Provider<Receiver> receiverProvider, Provider<DispatcherProvider> dispatcherProvider,
      Provider<PairingManager> pairingManagerProvider, Provider<Sender> senderProvider,
      Provider<String> deviceIdProvider) {
    return new CompanionDeviceDetailListener_Factory(receiverProvider, dispatcherProvider, pairingManagerProvider, senderProvider, deviceIdProvider);
  }

  /**
   * Arguments are forwarded in the order receiver, dispatcher provider, pairing manager, sender,
   * device id, which must match the constructor's parameter order.
   */
  public static CompanionDeviceDetailListener newInstance(Receiver receiver,
      DispatcherProvider dispatcherProvider, PairingManager pairingManager, Sender sender,
      String deviceId) {
    return new CompanionDeviceDetailListener(receiver, dispatcherProvider, pairingManager, sender, deviceId);
  }
}
