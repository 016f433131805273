/*
 * Dagger factory that builds a new AppSDKHelper from a provided context and SDK API
 * implementation.
 */
package com.syteza.continuity.board.impl;

import android.content.Context;

import com.lenovo.hec.app.platform.impl.AppSDKApiImpl;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AppSDKHelper_Factory implements Factory<AppSDKHelper> {
  private final Provider<Context> contextProvider;

  private final Provider<AppSDKApiImpl> appSDKApiProvider;

  public AppSDKHelper_Factory(Provider<Context> contextProvider,
      Provider<AppSDKApiImpl> appSDKApiProvider) {
    this.contextProvider = contextProvider;
    this.appSDKApiProvider = appSDKApiProvider;
  }

  @Override
  public AppSDKHelper get() {
    // Both providers are queried on every call and a new helper is built each time. Nothing is
    // cached in this factory.
    return newInstance(contextProvider.get(), appSDKApiProvider.get());
  }

  public static AppSDKHelper_Factory create(Provider<Context> contextProvider,
      Provider<AppSDKApiImpl> appSDKApiProvider) {
    return new AppSDKHelper_Factory(contextProvider, appSDKApiProvider);
  }

  /**
   * Static entry point that builds the helper directly from dependencies that are already
   * resolved.
   */
  public static AppSDKHelper newInstance(Context context, AppSDKApiImpl appSDKApi) {
    return new AppSDKHelper(context, appSDKApi);
  }
}
