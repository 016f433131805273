/*
 * Supplies the view model key string from KeyModule.provide through Dagger's Factory interface.
 * The factory holds no state, so create returns one shared instance held in InstanceHolder, which
 * the JVM initializes on first access to that nested class.
 */
package com.lenovo.screenshare_plugin_app.domain;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ScreenShareViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static ScreenShareViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // Passes the module's return value through the null check before handing it out.
    return Preconditions.checkNotNullFromProvides(ScreenShareViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final ScreenShareViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ScreenShareViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
