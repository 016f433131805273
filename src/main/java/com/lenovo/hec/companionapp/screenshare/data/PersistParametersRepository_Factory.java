/*
 * Supplies PersistParametersRepository objects to Dagger, constructing each with the
 * CoroutineScope that the stored provider returns. The repository thus receives its scope from the
 * dependency graph instead of creating one.
 */
package com.lenovo.hec.companionapp.screenshare.data;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineScope;

public final class PersistParametersRepository_Factory implements Factory<PersistParametersRepository> {
  private final Provider<CoroutineScope> applicationScopeProvider;

  public PersistParametersRepository_Factory(
      Provider<CoroutineScope> applicationScopeProvider) {
    this.applicationScopeProvider = applicationScopeProvider;
  }

  @Override
  public PersistParametersRepository get() {
    // The scope is fetched per call, and each repository built here holds the scope returned at
    // that time.
    return newInstance(applicationScopeProvider.get());
  }

  public static PersistParametersRepository_Factory create(
      Provider<CoroutineScope> applicationScopeProvider) {
    return new PersistParametersRepository_Factory(applicationScopeProvider);
  }

  public static PersistParametersRepository newInstance(CoroutineScope applicationScope) {
    return new PersistParametersRepository(applicationScope);
  }
}
