/*
 * Maps the ISplashLogo interface to a SplashLogo taken from a provider and passed through
 * InAppUpdateModule.providesSplashLogo. get serves as the factory entry point, create handles
 * wiring and the static method allows a direct call.
 */
package com.lenovo.hec.companionapp.di;

import com.lenovo.hec.companionapp.SplashLogo;
import com.lenovo.hec.companionapp.auth.presentation.ISplashLogo;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class InAppUpdateModule_ProvidesSplashLogoFactory implements Factory<ISplashLogo> {
  private final Provider<SplashLogo> splashLogoProvider;

  public InAppUpdateModule_ProvidesSplashLogoFactory(Provider<SplashLogo> splashLogoProvider) {
    this.splashLogoProvider = splashLogoProvider;
  }

  @Override
  public ISplashLogo get() {
    // The SplashLogo is resolved on every call; this factory stores none.
    return providesSplashLogo(splashLogoProvider.get());
  }

  public static InAppUpdateModule_ProvidesSplashLogoFactory create(
      Provider<SplashLogo> splashLogoProvider) {
    return new InAppUpdateModule_ProvidesSplashLogoFactory(splashLogoProvider);
  }

  public static ISplashLogo providesSplashLogo(SplashLogo splashLogo) {
    // A null from the module throws NullPointerException here.
    return Preconditions.checkNotNullFromProvides(InAppUpdateModule.INSTANCE.providesSplashLogo(splashLogo));
  }
}
