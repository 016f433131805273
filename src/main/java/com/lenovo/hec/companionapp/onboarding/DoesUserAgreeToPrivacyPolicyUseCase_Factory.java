/*
 * Supplies DoesUserAgreeToPrivacyPolicyUseCase objects to Dagger. It pulls an
 * IOnboardingRepository from the held provider and passes it to the use case's constructor.
 */
package com.lenovo.hec.companionapp.onboarding;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DoesUserAgreeToPrivacyPolicyUseCase_Factory implements Factory<DoesUserAgreeToPrivacyPolicyUseCase> {
  private final Provider<IOnboardingRepository> repoProvider;

  public DoesUserAgreeToPrivacyPolicyUseCase_Factory(Provider<IOnboardingRepository> repoProvider) {
    this.repoProvider = repoProvider;
  }

  @Override
  public DoesUserAgreeToPrivacyPolicyUseCase get() {
    // The repository is fetched from the provider on every call, not when the factory is built,
    // and a new use case is constructed each time.
    return newInstance(repoProvider.get());
  }

  public static DoesUserAgreeToPrivacyPolicyUseCase_Factory create(
      Provider<IOnboardingRepository> repoProvider) {
    return new DoesUserAgreeToPrivacyPolicyUseCase_Factory(repoProvider);
  }

  public static DoesUserAgreeToPrivacyPolicyUseCase newInstance(IOnboardingRepository repo) {
    return new DoesUserAgreeToPrivacyPolicyUseCase(repo);
  }
}
