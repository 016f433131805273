/*
 * Creates SplashLogo instances for Dagger. The class has no dependencies, so the one shared
 * factory returned by create() builds a fresh SplashLogo on every get() call.
 */
package com.lenovo.hec.companionapp;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class SplashLogo_Factory implements Factory<SplashLogo> {
  @Override
  public SplashLogo get() {
    return newInstance();
  }

  public static SplashLogo_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static SplashLogo newInstance() {
    return new SplashLogo();
  }

  // Loaded on the first create() call, giving a single lazily built factory.
  private static final class InstanceHolder {
    private static final SplashLogo_Factory INSTANCE = new SplashLogo_Factory();
  }
}
