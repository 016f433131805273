/*
 * Dagger factory for AppSDKApiImpl. Each call to get() asks the provider for a HECAppSDKApiImpl
 * and wraps it in a fresh AppSDKApiImpl, so whether instances are shared depends on the scope
 * bound in the component.
 */
package com.lenovo.hec.app.platform.impl;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AppSDKApiImpl_Factory implements Factory<AppSDKApiImpl> {
  private final Provider<HECAppSDKApiImpl> mHECAppSDKApiImplProvider;

  public AppSDKApiImpl_Factory(Provider<HECAppSDKApiImpl> mHECAppSDKApiImplProvider) {
    this.mHECAppSDKApiImplProvider = mHECAppSDKApiImplProvider;
  }

  @Override
  public AppSDKApiImpl get() {
    return newInstance(mHECAppSDKApiImplProvider.get());
  }

  public static AppSDKApiImpl_Factory create(Provider<HECAppSDKApiImpl> mHECAppSDKApiImplProvider) {
    return new AppSDKApiImpl_Factory(mHECAppSDKApiImplProvider);
  }

  /**
   * Static entry used both by get() and by generated components that already hold the dependency.
   */
  public static AppSDKApiImpl newInstance(HECAppSDKApiImpl mHECAppSDKApiImpl) {
    return new AppSDKApiImpl(mHECAppSDKApiImpl);
  }
}
