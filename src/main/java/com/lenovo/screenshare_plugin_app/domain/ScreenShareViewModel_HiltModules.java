/*
 * Registers ScreenShareViewModel with Hilt's view model lookup through two Dagger modules that
 * must use the same string key. BindsModule puts the view model into a map of ViewModel keyed by
 * its class name, and KeyModule adds that same name to the key set. Both strings must change
 * together if the class is renamed or moved.
 */
package com.lenovo.screenshare_plugin_app.domain;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class ScreenShareViewModel_HiltModules {
  /**
   * Only holds the nested modules; the private constructor prevents instances.
   */
  private ScreenShareViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("com.lenovo.screenshare_plugin_app.domain.ScreenShareViewModel")
    @HiltViewModelMap
    public abstract ViewModel binds(ScreenShareViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Static, so Dagger can call it without creating a KeyModule.
     */
    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      return "com.lenovo.screenshare_plugin_app.domain.ScreenShareViewModel";
    }
  }
}
