/*
 * Dagger factory that builds a PairingManager from SharedPreferences: create wraps a provider, and
 * get() resolves it and passes the value to newInstance, which needs no provider at all.
 */
package com.lenovo.hec.companionapp.pairing;

import android.content.SharedPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PairingManager_Factory implements Factory<PairingManager> {
  private final Provider<SharedPreferences> sharedPreferencesProvider;

  public PairingManager_Factory(Provider<SharedPreferences> sharedPreferencesProvider) {
    this.sharedPreferencesProvider = sharedPreferencesProvider;
  }

  @Override
  public PairingManager get() {
    // Builds a new PairingManager on every call, because this factory keeps no instance of its
    // own.
    return newInstance(sharedPreferencesProvider.get());
  }

  public static PairingManager_Factory create(
      Provider<SharedPreferences> sharedPreferencesProvider) {
    return new PairingManager_Factory(sharedPreferencesProvider);
  }

  public static PairingManager newInstance(SharedPreferences sharedPreferences) {
    return new PairingManager(sharedPreferences);
  }
}
