/*
 * Supplies the view model key string for the Hilt key set as a Dagger Factory with no inputs, so
 * one shared instance serves every caller; both get() and provide() delegate to
 * KeyModule.provide().
 */
package com.lenovo.hec.companionapp;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class LandingPageActivity2ViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static LandingPageActivity2ViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // checkNotNullFromProvides throws if the module method returns null; with the constant string
    // here the check always passes.
    return Preconditions.checkNotNullFromProvides(LandingPageActivity2ViewModel_HiltModules.KeyModule.provide());
  }

  // The JVM initialises this holder class on the first create() call, so the single instance is
  // built lazily and only once.
  private static final class InstanceHolder {
    private static final LandingPageActivity2ViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new LandingPageActivity2ViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
