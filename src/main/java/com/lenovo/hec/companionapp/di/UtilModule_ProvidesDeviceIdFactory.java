/*
 * Supplies a String from UtilModule.providesDeviceId, using a Context obtained from the provider.
 * get calls the module again on every call, so nothing is cached here.
 */
package com.lenovo.hec.companionapp.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class UtilModule_ProvidesDeviceIdFactory implements Factory<String> {
  private final Provider<Context> contextProvider;

  public UtilModule_ProvidesDeviceIdFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public String get() {
    return providesDeviceId(contextProvider.get());
  }

  public static UtilModule_ProvidesDeviceIdFactory create(Provider<Context> contextProvider) {
    return new UtilModule_ProvidesDeviceIdFactory(contextProvider);
  }

  public static String providesDeviceId(Context context) {
    // A null string from the module raises NullPointerException instead of being injected.
    return Preconditions.checkNotNullFromProvides(UtilModule.INSTANCE.providesDeviceId(context));
  }
}
