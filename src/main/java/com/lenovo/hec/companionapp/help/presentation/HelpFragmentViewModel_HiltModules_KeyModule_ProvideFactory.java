/*
 * Exposes KeyModule.provide to Dagger as a Factory of String and reuses one stateless factory
 * instance for every caller.
 */
package com.lenovo.hec.companionapp.help.presentation;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class HelpFragmentViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  /**
   * The factory has no fields, so one lazily created holder instance serves every request.
   */
  public static HelpFragmentViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // Fails with an exception if the module method ever returns null rather than passing null into
    // the key set.
    return Preconditions.checkNotNullFromProvides(HelpFragmentViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final HelpFragmentViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new HelpFragmentViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
