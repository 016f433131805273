/*
 * Builds GetLoginUrlUseCase objects for Dagger from an IAuthRepository provider and a
 * StringResolver provider. get() resolves both on each call, and newInstance() passes them,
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
public final class GetLoginUrlUseCase_Factory implements Factory<GetLoginUrlUseCase> {
  private final Provider<IAuthRepository> repoProvider;

  private final Provider<StringResolver> stringResolverProvider;

  public GetLoginUrlUseCase_Factory(Provider<IAuthRepository> repoProvider,
      Provider<StringResolver> stringResolverProvider) {
    this.repoProvider = repoProvider;
    this.stringResolverProvider = stringResolverProvider;
  }

  @Override
  public GetLoginUrlUseCase get() {
    // Both providers are asked on every call, so each new use case gets whatever instances their
    // scoping yields.
    return newInstance(repoProvider.get(), stringResolverProvider.get());
  }

  public static GetLoginUrlUseCase_Factory create(Provider<IAuthRepository> repoProvider,
      Provider<StringResolver> stringResolverProvider) {
    return new GetLoginUrlUseCase_Factory(repoProvider, stringResolverProvider);
  }

  // Builds the use case directly from ready instances without going through providers; the values
  // are passed on as given.
  public static GetLoginUrlUseCase newInstance(IAuthRepository repo,
      StringResolver stringResolver) {
    return new GetLoginUrlUseCase(repo, stringResolver);
  }
}
