/*
 * Builds ScreenSharingStateRepository objects for Dagger, injecting a SharedPreferences instance
 * from the held provider. The repository is given its storage instead of obtaining it itself.
 */
package com.lenovo.hec.companionapp.screenshare.data;

import android.content.SharedPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ScreenSharingStateRepository_Factory implements Factory<ScreenSharingStateRepository> {
  private final Provider<SharedPreferences> preferencesProvider;

  public ScreenSharingStateRepository_Factory(Provider<SharedPreferences> preferencesProvider) {
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public ScreenSharingStateRepository get() {
    // Preferences are requested on each get, and every call produces a separate repository object.
    return newInstance(preferencesProvider.get());
  }

  public static ScreenSharingStateRepository_Factory create(
      Provider<SharedPreferences> preferencesProvider) {
    return new ScreenSharingStateRepository_Factory(preferencesProvider);
  }

  public static ScreenSharingStateRepository newInstance(SharedPreferences preferences) {
    return new ScreenSharingStateRepository(preferences);
  }
}
