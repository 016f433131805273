/*
 * Registers HelpFragmentViewModel with Hilt's view model support in two places. BindsModule puts
 * the view model into a string-keyed map of ViewModel bindings. KeyModule adds the same string to
 * a key set.
 */
package com.lenovo.hec.companionapp.help.presentation;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class HelpFragmentViewModel_HiltModules {
  private HelpFragmentViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * The map key must stay identical to the string KeyModule.provide returns. If one changes
     * without the other, the map entry and the key set no longer refer to the same view model.
     */
    @Binds
    @IntoMap
    @StringKey("com.lenovo.hec.companionapp.help.presentation.HelpFragmentViewModel")
    @HiltViewModelMap
    public abstract ViewModel binds(HelpFragmentViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Contributes the view model's fully qualified class name to the key set.
     */
    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      return "com.lenovo.hec.companionapp.help.presentation.HelpFragmentViewModel";
    }
  }
}
