/*
 * Provides a SharedPreferences instance by passing a resolved Context to
 * OnBoardingModule.INSTANCE.providesSharedPreference. checkNotNullFromProvides turns a null return
 * into a NullPointerException.
 */
package com.lenovo.hec.companionapp.di;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class OnBoardingModule_ProvidesSharedPreferenceFactory implements Factory<SharedPreferences> {
  private final Provider<Context> contextProvider;

  public OnBoardingModule_ProvidesSharedPreferenceFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public SharedPreferences get() {
    return providesSharedPreference(contextProvider.get());
  }

  public static OnBoardingModule_ProvidesSharedPreferenceFactory create(
      Provider<Context> contextProvider) {
    return new OnBoardingModule_ProvidesSharedPreferenceFactory(contextProvider);
  }

  public static SharedPreferences providesSharedPreference(Context context) {
    return Preconditions.checkNotNullFromProvides(OnBoardingModule.INSTANCE.providesSharedPreference(context));
  }
}
