/*
 * Wraps ApplicationModule.providesSharedPreference as a Dagger factory for SharedPreferences. get
 * resolves a Context from its provider and passes it to the static helper, which calls the
 * module's INSTANCE.
 */
package com.lenovo.hec.companionapp.di;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvidesSharedPreferenceFactory implements Factory<SharedPreferences> {
  private final Provider<Context> contextProvider;

  public ApplicationModule_ProvidesSharedPreferenceFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public SharedPreferences get() {
    return providesSharedPreference(contextProvider.get());
  }

  public static ApplicationModule_ProvidesSharedPreferenceFactory create(
      Provider<Context> contextProvider) {
    return new ApplicationModule_ProvidesSharedPreferenceFactory(contextProvider);
  }

  public static SharedPreferences providesSharedPreference(Context context) {
    // A null result from the module is turned into a NullPointerException here and never reaches
    // the places that inject it.
    return Preconditions.checkNotNullFromProvides(ApplicationModule.INSTANCE.providesSharedPreference(context));
  }
}
