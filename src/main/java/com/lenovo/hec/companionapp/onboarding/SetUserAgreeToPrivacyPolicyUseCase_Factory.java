/*
 * Gives Dagger a way to build SetUserAgreeToPrivacyPolicyUseCase, wiring in the
 * IOnboardingRepository obtained from a provider at request time.
 */
package com.lenovo.hec.companionapp.onboarding;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SetUserAgreeToPrivacyPolicyUseCase_Factory implements Factory<SetUserAgreeToPrivacyPolicyUseCase> {
  private final Provider<IOnboardingRepository> repoProvider;

  public SetUserAgreeToPrivacyPolicyUseCase_Factory(Provider<IOnboardingRepository> repoProvider) {
    this.repoProvider = repoProvider;
  }

  @Override
  public SetUserAgreeToPrivacyPolicyUseCase get() {
    // A new use case is created per call, each with whatever repository the provider returns at
    // that moment.
    return newInstance(repoProvider.get());
  }

  /**
   * create only wraps the provider, and no dependency is resolved until get runs.
   */
  public static SetUserAgreeToPrivacyPolicyUseCase_Factory create(
      Provider<IOnboardingRepository> repoProvider) {
    return new SetUserAgreeToPrivacyPolicyUseCase_Factory(repoProvider);
  }

  public static SetUserAgreeToPrivacyPolicyUseCase newInstance(IOnboardingRepository repo) {
    return new SetUserAgreeToPrivacyPolicyUseCase(repo);
  }
}
