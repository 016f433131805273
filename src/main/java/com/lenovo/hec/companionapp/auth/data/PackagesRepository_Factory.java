/*
 * Builds PackagesRepository objects for Dagger by resolving a PackagesAPI from its provider and
 * passing it to the constructor.
 */
package com.lenovo.hec.companionapp.auth.data;

import com.lenovo.hec.app.platform.api.PackagesAPI;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class PackagesRepository_Factory implements Factory<PackagesRepository> {
  private final Provider<PackagesAPI> packagesApiProvider;

  public PackagesRepository_Factory(Provider<PackagesAPI> packagesApiProvider) {
    this.packagesApiProvider = packagesApiProvider;
  }

  @Override
  public PackagesRepository get() {
    // Each call resolves the provider again and builds a new repository; any sharing comes from
    // the provider's scoping, not from this factory.
    return newInstance(packagesApiProvider.get());
  }

  public static PackagesRepository_Factory create(Provider<PackagesAPI> packagesApiProvider) {
    return new PackagesRepository_Factory(packagesApiProvider);
  }

  public static PackagesRepository newInstance(PackagesAPI packagesApi) {
    return new PackagesRepository(packagesApi);
  }
}
