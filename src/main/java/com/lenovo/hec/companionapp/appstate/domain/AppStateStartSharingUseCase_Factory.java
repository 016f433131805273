/*
 * Builds AppStateStartSharingUseCase objects for Dagger by taking an IAppStateRepository from the
 * stored provider and passing it to the constructor.
 */
package com.lenovo.hec.companionapp.appstate.domain;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AppStateStartSharingUseCase_Factory implements Factory<AppStateStartSharingUseCase> {
  private final Provider<IAppStateRepository> repoProvider;

  public AppStateStartSharingUseCase_Factory(Provider<IAppStateRepository> repoProvider) {
    this.repoProvider = repoProvider;
  }

  @Override
  public AppStateStartSharingUseCase get() {
    // The provider is asked on every call, so whether two use cases share one repository depends
    // on how that provider is scoped, not on this factory.
    return newInstance(repoProvider.get());
  }

  public static AppStateStartSharingUseCase_Factory create(Provider<IAppStateRepository> repoProvider) {
    return new AppStateStartSharingUseCase_Factory(repoProvider);
  }

  public static AppStateStartSharingUseCase newInstance(IAppStateRepository repo) {
    return new AppStateStartSharingUseCase(repo);
  }
}
