/*
 * Builds CheckLoginStateUseCase objects for Dagger from two providers, one for the auth repository
 * and one for the SDK API. Each get() call asks both providers for a value and passes them to
 * newInstance, so how long those dependencies live depends on how the providers are scoped.
 */
package com.lenovo.hec.companionapp.domain;

import com.lenovo.hec.app.platform.api.HECAppSDKAPI;
import com.lenovo.hec.companionapp.auth.domain.IAuthRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CheckLoginStateUseCase_Factory implements Factory<CheckLoginStateUseCase> {
  private final Provider<IAuthRepository> authRepoProvider;

  private final Provider<HECAppSDKAPI> hecAppSDKAPIProvider;

  public CheckLoginStateUseCase_Factory(Provider<IAuthRepository> authRepoProvider,
      Provider<HECAppSDKAPI> hecAppSDKAPIProvider) {
    this.authRepoProvider = authRepoProvider;
    this.hecAppSDKAPIProvider = hecAppSDKAPIProvider;
  }

  @Override
  public CheckLoginStateUseCase get() {
    // The providers are asked in constructor-parameter order, auth repository first and SDK API
    // second, matching newInstance.
    return newInstance(authRepoProvider.get(), hecAppSDKAPIProvider.get());
  }

  public static CheckLoginStateUseCase_Factory create(Provider<IAuthRepository> authRepoProvider,
      Provider<HECAppSDKAPI> hecAppSDKAPIProvider) {
    return new CheckLoginStateUseCase_Factory(authRepoProvider, hecAppSDKAPIProvider);
  }

  public static CheckLoginStateUseCase newInstance(IAuthRepository authRepo,
      HECAppSDKAPI hecAppSDKAPI) {
    return new CheckLoginStateUseCase(authRepo, hecAppSDKAPI);
  }
}
