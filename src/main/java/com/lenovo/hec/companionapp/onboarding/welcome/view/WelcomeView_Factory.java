/*
 * Constructs WelcomeView objects for Dagger, passing the view an IOnboardingRepository taken from
 * the stored provider. The view receives its onboarding repository through injection instead of
 * creating one.
 */
package com.lenovo.hec.companionapp.onboarding.welcome.view;

import com.lenovo.hec.companionapp.onboarding.IOnboardingRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class WelcomeView_Factory implements Factory<WelcomeView> {
  private final Provider<IOnboardingRepository> onboardingRepositoryProvider;

  public WelcomeView_Factory(Provider<IOnboardingRepository> onboardingRepositoryProvider) {
    this.onboardingRepositoryProvider = onboardingRepositoryProvider;
  }

  @Override
  public WelcomeView get() {
    // The provider is consulted on each get. Every WelcomeView built here may therefore receive
    // the same or a different repository, depending on how that provider is bound.
    return newInstance(onboardingRepositoryProvider.get());
  }

  public static WelcomeView_Factory create(
      Provider<IOnboardingRepository> onboardingRepositoryProvider) {
    return new WelcomeView_Factory(onboardingRepositoryProvider);
  }

  public static WelcomeView newInstance(IOnboardingRepository onboardingRepository) {
    return new WelcomeView(onboardingRepository);
  }
}
