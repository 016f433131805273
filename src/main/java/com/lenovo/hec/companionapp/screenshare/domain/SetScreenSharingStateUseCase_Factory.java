/*
 * Builds SetScreenSharingStateUseCase objects for Dagger, injecting the
 * IScreenSharingStateRepository that the held provider supplies.
 */
package com.lenovo.hec.companionapp.screenshare.domain;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SetScreenSharingStateUseCase_Factory implements Factory<SetScreenSharingStateUseCase> {
  private final Provider<IScreenSharingStateRepository> repoProvider;

  public SetScreenSharingStateUseCase_Factory(
      Provider<IScreenSharingStateRepository> repoProvider) {
    this.repoProvider = repoProvider;
  }

  @Override
  public SetScreenSharingStateUseCase get() {
    // Each call resolves the provider and wraps the result in a fresh use case.
    return newInstance(repoProvider.get());
  }

  public static SetScreenSharingStateUseCase_Factory create(
      Provider<IScreenSharingStateRepository> repoProvider) {
    return new SetScreenSharingStateUseCase_Factory(repoProvider);
  }

  /**
   * Static path that skips the provider, for callers that already hold a repository.
   */
  public static SetScreenSharingStateUseCase newInstance(IScreenSharingStateRepository repo) {
    return new SetScreenSharingStateUseCase(repo);
  }
}
