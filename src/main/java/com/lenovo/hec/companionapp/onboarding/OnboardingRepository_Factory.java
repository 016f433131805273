/*
 * Creates OnboardingRepository objects for Dagger from a SharedPreferences instance obtained
 * through a provider. The repository is given its preferences store rather than looking it up
 * itself.
 */
package com.lenovo.hec.companionapp.onboarding;

import android.content.SharedPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class OnboardingRepository_Factory implements Factory<OnboardingRepository> {
  private final Provider<SharedPreferences> preferencesProvider;

  public OnboardingRepository_Factory(Provider<SharedPreferences> preferencesProvider) {
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public OnboardingRepository get() {
    // Preferences are requested only here, at each get, and every call constructs a separate
    // repository.
    return newInstance(preferencesProvider.get());
  }

  public static OnboardingRepository_Factory create(
      Provider<SharedPreferences> preferencesProvider) {
    return new OnboardingRepository_Factory(preferencesProvider);
  }

  public static OnboardingRepository newInstance(SharedPreferences preferences) {
    return new OnboardingRepository(preferences);
  }
}
