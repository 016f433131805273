/*
 * Builds StartUserSessionUseCase objects for Dagger by resolving an IAuthRepository from its
 * provider and passing it to the constructor.
 */
package com.lenovo.hec.companionapp.auth.domain;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class StartUserSessionUseCase_Factory implements Factory<StartUserSessionUseCase> {
  private final Provider<IAuthRepository> repoProvider;

  public StartUserSessionUseCase_Factory(Provider<IAuthRepository> repoProvider) {
    this.repoProvider = repoProvider;
  }

  @Override
  public StartUserSessionUseCase get() {
    // Each call resolves the provider afresh; this factory caches neither the repository nor the
    // use case it builds.
    return newInstance(repoProvider.get());
  }

  public static StartUserSessionUseCase_Factory create(Provider<IAuthRepository> repoProvider) {
    return new StartUserSessionUseCase_Factory(repoProvider);
  }

  public static StartUserSessionUseCase newInstance(IAuthRepository repo) {
    return new StartUserSessionUseCase(repo);
  }
}
