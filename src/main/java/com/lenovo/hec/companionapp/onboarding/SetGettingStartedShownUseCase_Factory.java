/*
 * Produces SetGettingStartedShownUseCase objects for Dagger: get asks the held provider for an
 * IOnboardingRepository and passes it straight to the use case.
 */
package com.lenovo.hec.companionapp.onboarding;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SetGettingStartedShownUseCase_Factory implements Factory<SetGettingStartedShownUseCase> {
  private final Provider<IOnboardingRepository> repoProvider;

  public SetGettingStartedShownUseCase_Factory(Provider<IOnboardingRepository> repoProvider) {
    this.repoProvider = repoProvider;
  }

  @Override
  public SetGettingStartedShownUseCase get() {
    return newInstance(repoProvider.get());
  }

  public static SetGettingStartedShownUseCase_Factory create(
      Provider<IOnboardingRepository> repoProvider) {
    return new SetGettingStartedShownUseCase_Factory(repoProvider);
  }

  /**
   * Static entry that builds the use case from a repository already in hand; get uses it, and it
   * can be called without any provider.
   */
  public static SetGettingStartedShownUseCase newInstance(IOnboardingRepository repo) {
    return new SetGettingStartedShownUseCase(repo);
  }
}
