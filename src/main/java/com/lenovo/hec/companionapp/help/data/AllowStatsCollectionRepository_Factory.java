/*
 * Builds AllowStatsCollectionRepository objects for Dagger around a SharedPreferences instance. It
 * asks the provider on each get() call, so whichever preferences the graph binds decides where the
 * repository's state lives.
 */
package com.lenovo.hec.companionapp.help.data;

import android.content.SharedPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AllowStatsCollectionRepository_Factory implements Factory<AllowStatsCollectionRepository> {
  private final Provider<SharedPreferences> preferencesProvider;

  public AllowStatsCollectionRepository_Factory(
      Provider<SharedPreferences> preferencesProvider) {
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public AllowStatsCollectionRepository get() {
    return newInstance(preferencesProvider.get());
  }

  public static AllowStatsCollectionRepository_Factory create(
      Provider<SharedPreferences> preferencesProvider) {
    return new AllowStatsCollectionRepository_Factory(preferencesProvider);
  }

  /**
   * Takes the preferences directly so the repository can be built outside Dagger.
   */
  public static AllowStatsCollectionRepository newInstance(SharedPreferences preferences) {
    return new AllowStatsCollectionRepository(preferences);
  }
}
