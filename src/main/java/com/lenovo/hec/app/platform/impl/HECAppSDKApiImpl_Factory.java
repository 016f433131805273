/*
 * Dagger factory that builds HECAppSDKApiImpl from a Context taken from its provider on each
 * get(). It is the root of the API objects whose factories in this package take a
 * HECAppSDKApiImpl.
 */
package com.lenovo.hec.app.platform.impl;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class HECAppSDKApiImpl_Factory implements Factory<HECAppSDKApiImpl> {
  private final Provider<Context> contextProvider;

  public HECAppSDKApiImpl_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public HECAppSDKApiImpl get() {
    return newInstance(contextProvider.get());
  }

  public static HECAppSDKApiImpl_Factory create(Provider<Context> contextProvider) {
    return new HECAppSDKApiImpl_Factory(contextProvider);
  }

  /**
   * Creates the instance directly from a Context, bypassing the provider.
   */
  public static HECAppSDKApiImpl newInstance(Context context) {
    return new HECAppSDKApiImpl(context);
  }
}
