/*
 * Maps the AppUpdateContract dependency to an AppUpdate. get obtains an AppUpdate from its
 * provider and passes it through InAppUpdateModule.providesAppUpdate, whose non-null result is
 * what gets injected.
 */
package com.lenovo.hec.companionapp.di;

import com.lenovo.hec.companionapp.appupdate.AppUpdateContract;
import com.lenovo.hec.companionapp.inappupdate.AppUpdate;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class InAppUpdateModule_ProvidesAppUpdateFactory implements Factory<AppUpdateContract> {
  private final Provider<AppUpdate> appUpdateProvider;

  public InAppUpdateModule_ProvidesAppUpdateFactory(Provider<AppUpdate> appUpdateProvider) {
    this.appUpdateProvider = appUpdateProvider;
  }

  @Override
  public AppUpdateContract get() {
    // Each call goes through the provider and the module again; no instance is cached here.
    return providesAppUpdate(appUpdateProvider.get());
  }

  public static InAppUpdateModule_ProvidesAppUpdateFactory create(
      Provider<AppUpdate> appUpdateProvider) {
    return new InAppUpdateModule_ProvidesAppUpdateFactory(appUpdateProvider);
  }

  public static AppUpdateContract providesAppUpdate(AppUpdate appUpdate) {
    // A null from the module becomes a NullPointerException.
    return Preconditions.checkNotNullFromProvides(InAppUpdateModule.INSTANCE.providesAppUpdate(appUpdate));
  }
}
