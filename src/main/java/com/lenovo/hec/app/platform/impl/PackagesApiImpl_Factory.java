/*
 * Dagger factory for PackagesApiImpl. Like the auth factory, it asks for the HECAppSDKAPI
 * interface rather than the concrete class, and it builds a new PackagesApiImpl from the
 * provider's value on every get().
 */
package com.lenovo.hec.app.platform.impl;

import com.lenovo.hec.app.platform.api.HECAppSDKAPI;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PackagesApiImpl_Factory implements Factory<PackagesApiImpl> {
  private final Provider<HECAppSDKAPI> hecAppSdkApiProvider;

  public PackagesApiImpl_Factory(Provider<HECAppSDKAPI> hecAppSdkApiProvider) {
    this.hecAppSdkApiProvider = hecAppSdkApiProvider;
  }

  @Override
  public PackagesApiImpl get() {
    return newInstance(hecAppSdkApiProvider.get());
  }

  public static PackagesApiImpl_Factory create(Provider<HECAppSDKAPI> hecAppSdkApiProvider) {
    return new PackagesApiImpl_Factory(hecAppSdkApiProvider);
  }

  /**
   * Direct construction without a Provider, for callers that resolve the dependency themselves.
   */
  public static PackagesApiImpl newInstance(HECAppSDKAPI hecAppSdkApi) {
    return new PackagesApiImpl(hecAppSdkApi);
  }
}
