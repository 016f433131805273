/*
 * Builds MessagingRepository objects for Dagger by constructor injection. The repository receives
 * the message, SDK and device APIs, a DispatcherProvider and a CoroutineScope. The factory stores
 * only providers, so nothing is resolved until get(). get() then asks all five providers for
 * values and forwards them to newInstance, which can also be called directly when the dependencies
 * are already at hand.
 */
package com.lenovo.hec.companionapp.messaging.data;

import com.lenovo.hec.app.platform.api.DeviceAPI;
import com.lenovo.hec.app.platform.api.HECAppSDKAPI;
import com.lenovo.hec.app.platform.api.MessageAPI;
import com.lenovo.hec.companionapp.coroutines.dispatchers.DispatcherProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineScope;

public final class MessagingRepository_Factory implements Factory<MessagingRepository> {
  private final Provider<MessageAPI> messageAPIProvider;

  private final Provider<HECAppSDKAPI> hecAppSDKAPIProvider;

  private final Provider<DeviceAPI> deviceAPIProvider;

  /**
   * Despite the name, this holds a Provider of DispatcherProvider; its get() yields the
   * DispatcherProvider object that is passed on as dispatcher.
   */
  private final Provider<DispatcherProvider> dispatcherProvider;

  private final Provider<CoroutineScope> applicationScopeProvider;

  public MessagingRepository_Factory(Provider<MessageAPI> messageAPIProvider,
      Provider<HECAppSDKAPI> hecAppSDKAPIProvider, Provider<DeviceAPI> deviceAPIProvider,
      Provider<DispatcherProvider> dispatcherProvider,
      Provider<CoroutineScope> applicationScopeProvider) {
    this.messageAPIProvider = messageAPIProvider;
    this.hecAppSDKAPIProvider = hecAppSDKAPIProvider;
    this.deviceAPIProvider = deviceAPIProvider;
    this.dispatcherProvider = dispatcherProvider;
    this.applicationScopeProvider = applicationScopeProvider;
  }

  @Override
  public MessagingRepository get() {
    // Java evaluates arguments left to right, so the providers are asked in constructor-parameter
    // order. An exception from any of them stops the build before the repository constructor runs.
    return newInstance(messageAPIProvider.get(), hecAppSDKAPIProvider.get(), deviceAPIProvider.get(), dispatcherProvider.get(), applicationScopeProvider.get());
  }

  public static MessagingRepository_Factory create(Provider<MessageAPI> messageAPIProvider,
      Provider<HECAppSDKAPI> hecAppSDKAPIProvider, Provider<DeviceAPI> deviceAPIProvider,
      Provider<DispatcherProvider> dispatcherProvider,
      Provider<CoroutineScope> applicationScopeProvider) {
    return new MessagingRepository_Factory(messageAPIProvider, hecAppSDKAPIProvider, deviceAPIProvider, dispatcherProvider, applicationScopeProvider);
  }

  /**
   * The values are passed by position, so this parameter order must stay in step with
   * MessagingRepository's constructor whenever either one changes.
   */
  public static MessagingRepository newInstance(MessageAPI messageAPI, HECAppSDKAPI hecAppSDKAPI,
      DeviceAPI deviceAPI, DispatcherProvider dispatcher, CoroutineScope applicationScope) {
    return new MessagingRepository(messageAPI, hecAppSDKAPI, deviceAPI, dispatcher, applicationScope);
  }
}
