/*
 * Supplies GetUserIdUseCase instances to Dagger by asking the stored AuthAPI provider for a value
 * on each get() call and passing it on.
 */
package com.lenovo.hec.companionapp.domain;

import com.lenovo.hec.app.platform.api.AuthAPI;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GetUserIdUseCase_Factory implements Factory<GetUserIdUseCase> {
  private final Provider<AuthAPI> authApiProvider;

  public GetUserIdUseCase_Factory(Provider<AuthAPI> authApiProvider) {
    this.authApiProvider = authApiProvider;
  }

  @Override
  public GetUserIdUseCase get() {
    return newInstance(authApiProvider.get());
  }

  public static GetUserIdUseCase_Factory create(Provider<AuthAPI> authApiProvider) {
    return new GetUserIdUseCase_Factory(authApiProvider);
  }

  /**
   * Does not use any provider, so code that already holds an AuthAPI can build the use case
   * directly.
   */
  public static GetUserIdUseCase newInstance(AuthAPI authApi) {
    return new GetUserIdUseCase(authApi);
  }
}
