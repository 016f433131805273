/*
 * Builds AuthRepository objects for Dagger from two providers, one for the HECAppSDKAPI platform
 * interface and one for AuthAPI. get() resolves both and newInstance() passes them to the
 * two-argument constructor.
 */
package com.lenovo.hec.companionapp.auth.data;

import com.lenovo.hec.app.platform.api.AuthAPI;
import com.lenovo.hec.app.platform.api.HECAppSDKAPI;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AuthRepository_Factory implements Factory<AuthRepository> {
  private final Provider<HECAppSDKAPI> platformApiProvider;

  private final Provider<AuthAPI> authApiProvider;

  public AuthRepository_Factory(Provider<HECAppSDKAPI> platformApiProvider,
      Provider<AuthAPI> authApiProvider) {
    this.platformApiProvider = platformApiProvider;
    this.authApiProvider = authApiProvider;
  }

  @Override
  public AuthRepository get() {
    // Java evaluates the arguments left to right, so the platform API is resolved before the auth
    // API; if either provider throws, no repository is built.
    return newInstance(platformApiProvider.get(), authApiProvider.get());
  }

  // Only stores the providers without calling them, so no dependency is created until get() runs.
  public static AuthRepository_Factory create(Provider<HECAppSDKAPI> platformApiProvider,
      Provider<AuthAPI> authApiProvider) {
    return new AuthRepository_Factory(platformApiProvider, authApiProvider);
  }

  public static AuthRepository newInstance(HECAppSDKAPI platformApi, AuthAPI authApi) {
    return new AuthRepository(platformApi, authApi);
  }
}
