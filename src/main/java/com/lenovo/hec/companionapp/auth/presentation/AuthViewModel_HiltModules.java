/*
 * Registers AuthViewModel with Hilt's view-model lookup. BindsModule puts the injected
 * AuthViewModel into a map keyed by its fully qualified class name, and KeyModule adds that same
 * name to the key set, so the two strings must stay identical.
 */
package com.lenovo.hec.companionapp.auth.presentation;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class AuthViewModel_HiltModules {
  /**
   * The private constructor means the class only groups the two nested modules and cannot be
   * instantiated from outside.
   */
  private AuthViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("com.lenovo.hec.companionapp.auth.presentation.AuthViewModel")
    @HiltViewModelMap
    public abstract ViewModel binds(AuthViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      // Must match the StringKey on binds() character for character, or the key set and the map
      // would disagree about this view model.
      return "com.lenovo.hec.companionapp.auth.presentation.AuthViewModel";
    }
  }
}
