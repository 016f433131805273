/*
 * Builds InitPlatformUseCase objects for Dagger, handing each one the IAuthRepository obtained
 * from the stored provider.
 */
package com.lenovo.hec.companionapp.auth.domain;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class InitPlatformUseCase_Factory implements Factory<InitPlatformUseCase> {
  private final Provider<IAuthRepository> repoProvider;

  public InitPlatformUseCase_Factory(Provider<IAuthRepository> repoProvider) {
    this.repoProvider = repoProvider;
  }

  @Override
  public InitPlatformUseCase get() {
    return newInstance(repoProvider.get());
  }

  // Stores the provider without calling it, so the repository is only resolved once get() is
  // invoked.
  public static InitPlatformUseCase_Factory create(Provider<IAuthRepository> repoProvider) {
    return new InitPlatformUseCase_Factory(repoProvider);
  }

  public static InitPlatformUseCase newInstance(IAuthRepository repo) {
    return new InitPlatformUseCase(repo);
  }
}
