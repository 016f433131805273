/*
 * Supplies the Play Core AppUpdateManager by passing a Context from its provider to
 * InAppUpdateModule.providesInAppUpdateManager. get and the static method share one path, so both
 * apply the same non-null rule to the module's result.
 */
package com.lenovo.hec.companionapp.di;

import android.content.Context;

import com.google.android.play.core.appupdate.AppUpdateManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class InAppUpdateModule_ProvidesInAppUpdateManagerFactory implements Factory<AppUpdateManager> {
  private final Provider<Context> contextProvider;

  public InAppUpdateModule_ProvidesInAppUpdateManagerFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AppUpdateManager get() {
    // The Context is taken from the provider when get is called, not when the factory is
    // constructed.
    return providesInAppUpdateManager(contextProvider.get());
  }

  public static InAppUpdateModule_ProvidesInAppUpdateManagerFactory create(
      Provider<Context> contextProvider) {
    return new InAppUpdateModule_ProvidesInAppUpdateManagerFactory(contextProvider);
  }

  public static AppUpdateManager providesInAppUpdateManager(Context context) {
    // NullPointerException is thrown if the module returns null.
    return Preconditions.checkNotNullFromProvides(InAppUpdateModule.INSTANCE.providesInAppUpdateManager(context));
  }
}
