/*
 * Makes RefreshScreenSharingStateUseCase objects for Dagger, wiring in the
 * IScreenSharingStateRepository obtained from the provider it stores.
 */
package com.lenovo.hec.companionapp.screenshare.domain;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RefreshScreenSharingStateUseCase_Factory implements Factory<RefreshScreenSharingStateUseCase> {
  private final Provider<IScreenSharingStateRepository> repoProvider;

  public RefreshScreenSharingStateUseCase_Factory(
      Provider<IScreenSharingStateRepository> repoProvider) {
    this.repoProvider = repoProvider;
  }

  @Override
  public RefreshScreenSharingStateUseCase get() {
    // The repository is requested lazily here on every get, and a fresh use case is returned each
    // time.
    return newInstance(repoProvider.get());
  }

  /**
   * create merely stores the provider, so building the factory does no dependency lookup.
   */
  public static RefreshScreenSharingStateUseCase_Factory create(
      Provider<IScreenSharingStateRepository> repoProvider) {
    return new RefreshScreenSharingStateUseCase_Factory(repoProvider);
  }

  public static RefreshScreenSharingStateUseCase newInstance(IScreenSharingStateRepository repo) {
    return new RefreshScreenSharingStateUseCase(repo);
  }
}
