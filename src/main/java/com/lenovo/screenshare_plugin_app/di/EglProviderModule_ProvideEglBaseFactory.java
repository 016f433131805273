/*
 * Supplies an EglBase by delegating to the EglProviderModule instance it holds. Every call to get
 * invokes the module's provideEglBase again, so this factory itself caches nothing.
 */
package com.lenovo.screenshare_plugin_app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import org.webrtc.EglBase;

public final class EglProviderModule_ProvideEglBaseFactory implements Factory<EglBase> {
  private final EglProviderModule module;

  public EglProviderModule_ProvideEglBaseFactory(EglProviderModule module) {
    this.module = module;
  }

  @Override
  public EglBase get() {
    return provideEglBase(module);
  }

  public static EglProviderModule_ProvideEglBaseFactory create(EglProviderModule module) {
    return new EglProviderModule_ProvideEglBaseFactory(module);
  }

  public static EglBase provideEglBase(EglProviderModule instance) {
    // checkNotNullFromProvides throws if the module method returns null, instead of passing null
    // on.
    return Preconditions.checkNotNullFromProvides(instance.provideEglBase());
  }
}
