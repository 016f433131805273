/*
 * Builds WaitIPCConnectUseCase objects for Dagger by resolving the HECAppSDKAPI platform interface
 * from its provider and passing it to the constructor. It takes the SDK API directly rather than
 * an IAuthRepository.
 */
package com.lenovo.hec.companionapp.auth.domain;

import com.lenovo.hec.app.platform.api.HECAppSDKAPI;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class WaitIPCConnectUseCase_Factory implements Factory<WaitIPCConnectUseCase> {
  private final Provider<HECAppSDKAPI> hecAppSDKAPIProvider;

  public WaitIPCConnectUseCase_Factory(Provider<HECAppSDKAPI> hecAppSDKAPIProvider) {
    this.hecAppSDKAPIProvider = hecAppSDKAPIProvider;
  }

  @Override
  public WaitIPCConnectUseCase get() {
    // Resolved per call; the factory holds only the provider, never the API instance.
    return newInstance(hecAppSDKAPIProvider.get());
  }

  public static WaitIPCConnectUseCase_Factory create(
      Provider<HECAppSDKAPI> hecAppSDKAPIProvider) {
    return new WaitIPCConnectUseCase_Factory(hecAppSDKAPIProvider);
  }

  public static WaitIPCConnectUseCase newInstance(HECAppSDKAPI hecAppSDKAPI) {
    return new WaitIPCConnectUseCase(hecAppSDKAPI);
  }
}
