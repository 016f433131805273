/*
 * Builds IsGettingStartedShownUseCase instances for Dagger, taking the IOnboardingRepository
 * dependency from a provider and handing it to the use case constructor.
 */
package com.lenovo.hec.companionapp.onboarding;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class IsGettingStartedShownUseCase_Factory implements Factory<IsGettingStartedShownUseCase> {
  private final Provider<IOnboardingRepository> repoProvider;

  public IsGettingStartedShownUseCase_Factory(Provider<IOnboardingRepository> repoProvider) {
    this.repoProvider = repoProvider;
  }

  @Override
  public IsGettingStartedShownUseCase get() {
    // Each call resolves the provider anew and returns a fresh use case, and this factory keeps
    // none of them.
    return newInstance(repoProvider.get());
  }

  public static IsGettingStartedShownUseCase_Factory create(
      Provider<IOnboardingRepository> repoProvider) {
    return new IsGettingStartedShownUseCase_Factory(repoProvider);
  }

  public static IsGettingStartedShownUseCase newInstance(IOnboardingRepository repo) {
    return new IsGettingStartedShownUseCase(repo);
  }
}
