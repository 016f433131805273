/*
 * Dagger factory producing a new DeviceApiImpl per get(). It pulls the concrete HECAppSDKApiImpl
 * from its provider at that moment, not at factory construction, so a lazily scoped dependency is
 * created only on first use.
 */
package com.lenovo.hec.app.platform.impl;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DeviceApiImpl_Factory implements Factory<DeviceApiImpl> {
  private final Provider<HECAppSDKApiImpl> hecAppSdkApiProvider;

  public DeviceApiImpl_Factory(Provider<HECAppSDKApiImpl> hecAppSdkApiProvider) {
    this.hecAppSdkApiProvider = hecAppSdkApiProvider;
  }

  @Override
  public DeviceApiImpl get() {
    return newInstance(hecAppSdkApiProvider.get());
  }

  public static DeviceApiImpl_Factory create(
      Provider<HECAppSDKApiImpl> hecAppSdkApiProvider) {
    return new DeviceApiImpl_Factory(hecAppSdkApiProvider);
  }

  /**
   * Shared constructor path used by get() and by components that inline the dependency.
   */
  public static DeviceApiImpl newInstance(HECAppSDKApiImpl hecAppSdkApi) {
    return new DeviceApiImpl(hecAppSdkApi);
  }
}
