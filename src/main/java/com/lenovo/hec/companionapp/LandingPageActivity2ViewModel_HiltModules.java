/*
 * Registers LandingPageActivity2ViewModel with Hilt through two Dagger modules. BindsModule adds
 * it to the map of ViewModel bindings under its fully qualified class name, and KeyModule adds
 * that same name to the key set. The two string literals are identical and must stay so, or the
 * map entry and the key will not match.
 */
package com.lenovo.hec.companionapp;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class LandingPageActivity2ViewModel_HiltModules {
  /**
   * Private constructor: the class only groups the two nested modules and is never instantiated.
   */
  private LandingPageActivity2ViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("com.lenovo.hec.companionapp.LandingPageActivity2ViewModel")
    @HiltViewModelMap
    public abstract ViewModel binds(LandingPageActivity2ViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      return "com.lenovo.hec.companionapp.LandingPageActivity2ViewModel";
    }
  }
}
