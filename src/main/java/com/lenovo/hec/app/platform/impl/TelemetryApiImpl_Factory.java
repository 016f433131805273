/*
 * Dagger factory that creates a TelemetryApiImpl wrapping the HECAppSDKApiImpl it gets from its
 * provider. A new wrapper is built on every get() call, while sharing of the wrapped object
 * follows its binding scope.
 */
package com.lenovo.hec.app.platform.impl;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TelemetryApiImpl_Factory implements Factory<TelemetryApiImpl> {
  private final Provider<HECAppSDKApiImpl> hecAppSdkApiProvider;

  public TelemetryApiImpl_Factory(Provider<HECAppSDKApiImpl> hecAppSdkApiProvider) {
    this.hecAppSdkApiProvider = hecAppSdkApiProvider;
  }

  @Override
  public TelemetryApiImpl get() {
    return newInstance(hecAppSdkApiProvider.get());
  }

  public static TelemetryApiImpl_Factory create(Provider<HECAppSDKApiImpl> hecAppSdkApiProvider) {
    return new TelemetryApiImpl_Factory(hecAppSdkApiProvider);
  }

  /**
   * Called by get() and by components that pass the dependency in directly.
   */
  public static TelemetryApiImpl newInstance(HECAppSDKApiImpl hecAppSdkApi) {
    return new TelemetryApiImpl(hecAppSdkApi);
  }
}
