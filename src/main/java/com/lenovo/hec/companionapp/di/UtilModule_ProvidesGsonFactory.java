/*
 * Supplies a Gson instance from UtilModule with no inputs; the factory itself is a shared object
 * created lazily.
 */
package com.lenovo.hec.companionapp.di;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class UtilModule_ProvidesGsonFactory implements Factory<Gson> {
  @Override
  public Gson get() {
    return providesGson();
  }

  public static UtilModule_ProvidesGsonFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static Gson providesGson() {
    // Each call asks the module again and rejects a null result.
    return Preconditions.checkNotNullFromProvides(UtilModule.INSTANCE.providesGson());
  }

  private static final class InstanceHolder {
    private static final UtilModule_ProvidesGsonFactory INSTANCE = new UtilModule_ProvidesGsonFactory();
  }
}
