/*
 * Creates GetUsernameUseCase objects for Dagger from two providers, an AuthAPI and a
 * StringResolver. Each get() call asks both providers for a value and hands them to newInstance,
 * which calls the use case constructor in the same argument order.
 */
package com.lenovo.hec.companionapp.domain;

import com.lenovo.hec.app.platform.api.AuthAPI;
import com.lenovo.hec.companionapp.base.StringResolver;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GetUsernameUseCase_Factory implements Factory<GetUsernameUseCase> {
  private final Provider<AuthAPI> authApiProvider;

  private final Provider<StringResolver> stringResolverProvider;

  public GetUsernameUseCase_Factory(Provider<AuthAPI> authApiProvider,
      Provider<StringResolver> stringResolverProvider) {
    this.authApiProvider = authApiProvider;
    this.stringResolverProvider = stringResolverProvider;
  }

  @Override
  public GetUsernameUseCase get() {
    // Swapping these two arguments would not compile, because the types differ, so the argument
    // order is checked at build time.
    return newInstance(authApiProvider.get(), stringResolverProvider.get());
  }

  public static GetUsernameUseCase_Factory create(Provider<AuthAPI> authApiProvider,
      Provider<StringResolver> stringResolverProvider) {
    return new GetUsernameUseCase_Factory(authApiProvider, stringResolverProvider);
  }

  public static GetUsernameUseCase newInstance(AuthAPI authApi, StringResolver stringResolver) {
    return new GetUsernameUseCase(authApi, stringResolver);
  }
}
