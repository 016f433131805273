/*
 * Builds AppStateStopSharingUseCase objects for Dagger, handing each one the IAppStateRepository
 * obtained from the stored provider.
 */
package com.lenovo.hec.companionapp.appstate.domain;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AppStateStopSharingUseCase_Factory implements Factory<AppStateStopSharingUseCase> {
  private final Provider<IAppStateRepository> repoProvider;

  public AppStateStopSharingUseCase_Factory(Provider<IAppStateRepository> repoProvider) {
    this.repoProvider = repoProvider;
  }

  @Override
  public AppStateStopSharingUseCase get() {
    // Each call resolves the provider again and builds a new use case; any sharing of the
    // repository comes from the provider's own scoping.
    return newInstance(repoProvider.get());
  }

  public static AppStateStopSharingUseCase_Factory create(Provider<IAppStateRepository> repoProvider) {
    return new AppStateStopSharingUseCase_Factory(repoProvider);
  }

  public static AppStateStopSharingUseCase newInstance(IAppStateRepository repo) {
    return new AppStateStopSharingUseCase(repo);
  }
}
