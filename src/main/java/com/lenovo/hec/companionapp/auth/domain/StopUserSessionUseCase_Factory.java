/*
 * Builds StopUserSessionUseCase objects for Dagger from an IAuthRepository provider and a
 * StringResolver provider. get() resolves both on each call, and newInstance() forwards them,
 * repository first, to the constructor.
 */
package com.lenovo.hec.companionapp.auth.domain;

import com.lenovo.hec.companionapp.base.StringResolver;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class StopUserSessionUseCase_Factory implements Factory<StopUserSessionUseCase> {
  private final Provider<IAuthRepository> repoProvider;

  private final Provider<StringResolver> stringResolverProvider;

  public StopUserSessionUseCase_Factory(Provider<IAuthRepository> repoProvider,
      Provider<StringResolver> stringResolverProvider) {
    this.repoProvider = repoProvider;
    this.stringResolverProvider = stringResolverProvider;
  }

  @Override
  public StopUserSessionUseCase get() {
    // The arguments are evaluated left to right, so the repository is resolved before the
    // resolver; a throwing provider stops construction before the use case exists.
    return newInstance(repoProvider.get(), stringResolverProvider.get());
  }

  public static StopUserSessionUseCase_Factory create(Provider<IAuthRepository> repoProvider,
      Provider<StringResolver> stringResolverProvider) {
    return new StopUserSessionUseCase_Factory(repoProvider, stringResolverProvider);
  }

  // Builds the use case straight from ready instances, bypassing the providers; the values are
  // passed on as given.
  public static StopUserSessionUseCase newInstance(IAuthRepository repo,
      StringResolver stringResolver) {
    return new StopUserSessionUseCase(repo, stringResolver);
  }
}
