/*
 * Builds IsLoggedInUseCase objects for Dagger, giving each one the IAuthRepository resolved from
 * the stored provider.
 */
package com.lenovo.hec.companionapp.auth.domain;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class IsLoggedInUseCase_Factory implements Factory<IsLoggedInUseCase> {
  private final Provider<IAuthRepository> repoProvider;

  public IsLoggedInUseCase_Factory(Provider<IAuthRepository> repoProvider) {
    this.repoProvider = repoProvider;
  }

  @Override
  public IsLoggedInUseCase get() {
    // The repository is resolved per call, so use cases share one repository only if the provider
    // is scoped to return the same instance.
    return newInstance(repoProvider.get());
  }

  public static IsLoggedInUseCase_Factory create(Provider<IAuthRepository> repoProvider) {
    return new IsLoggedInUseCase_Factory(repoProvider);
  }

  public static IsLoggedInUseCase newInstance(IAuthRepository repo) {
    return new IsLoggedInUseCase(repo);
  }
}
