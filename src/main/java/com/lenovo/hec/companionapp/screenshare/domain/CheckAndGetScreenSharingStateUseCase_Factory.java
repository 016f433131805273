/*
 * Creates CheckAndGetScreenSharingStateUseCase objects for Dagger, supplying each with an
 * IScreenSharingStateRepository drawn from the stored provider.
 */
package com.lenovo.hec.companionapp.screenshare.domain;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CheckAndGetScreenSharingStateUseCase_Factory implements Factory<CheckAndGetScreenSharingStateUseCase> {
  private final Provider<IScreenSharingStateRepository> repoProvider;

  public CheckAndGetScreenSharingStateUseCase_Factory(
      Provider<IScreenSharingStateRepository> repoProvider) {
    this.repoProvider = repoProvider;
  }

  @Override
  public CheckAndGetScreenSharingStateUseCase get() {
    // The provider is resolved here rather than in the constructor, so the repository is looked up
    // only when a use case is actually requested. Each call yields a new use case.
    return newInstance(repoProvider.get());
  }

  public static CheckAndGetScreenSharingStateUseCase_Factory create(
      Provider<IScreenSharingStateRepository> repoProvider) {
    return new CheckAndGetScreenSharingStateUseCase_Factory(repoProvider);
  }

  public static CheckAndGetScreenSharingStateUseCase newInstance(IScreenSharingStateRepository repo) {
    return new CheckAndGetScreenSharingStateUseCase(repo);
  }
}
