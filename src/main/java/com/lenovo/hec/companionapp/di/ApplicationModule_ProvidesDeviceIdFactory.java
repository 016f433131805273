/*
 * Supplies the device identifier String by resolving a Context and delegating to the singleton
 * ApplicationModule.INSTANCE. Nothing is cached, so every get() resolves the Context and calls the
 * module again.
 */
package com.lenovo.hec.companionapp.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvidesDeviceIdFactory implements Factory<String> {
  private final Provider<Context> contextProvider;

  public ApplicationModule_ProvidesDeviceIdFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public String get() {
    return providesDeviceId(contextProvider.get());
  }

  public static ApplicationModule_ProvidesDeviceIdFactory create(
      Provider<Context> contextProvider) {
    return new ApplicationModule_ProvidesDeviceIdFactory(contextProvider);
  }

  /**
   * checkNotNullFromProvides throws NullPointerException if the module returns null, so consumers
   * never receive a null id.
   */
  public static String providesDeviceId(Context context) {
    return Preconditions.checkNotNullFromProvides(ApplicationModule.INSTANCE.providesDeviceId(context));
  }
}
