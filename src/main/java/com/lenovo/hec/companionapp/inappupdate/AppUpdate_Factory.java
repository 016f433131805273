/*
 * Builds AppUpdate objects for Dagger: get() creates one with the no-argument constructor, then
 * hands it to AppUpdate_MembersInjector, which sets its presenter field from the stored provider.
 */
package com.lenovo.hec.companionapp.inappupdate;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AppUpdate_Factory implements Factory<AppUpdate> {
  private final Provider<InAppUpdateContract.InAppUpdatePresenter> inAppUpdatePresenterProvider;

  public AppUpdate_Factory(
      Provider<InAppUpdateContract.InAppUpdatePresenter> inAppUpdatePresenterProvider) {
    this.inAppUpdatePresenterProvider = inAppUpdatePresenterProvider;
  }

  @Override
  public AppUpdate get() {
    // The object is built first and the presenter is assigned only afterwards, so the presenter is
    // not yet set while AppUpdate's constructor runs.
    AppUpdate instance = newInstance();
    AppUpdate_MembersInjector.injectInAppUpdatePresenter(instance, inAppUpdatePresenterProvider.get());
    return instance;
  }

  public static AppUpdate_Factory create(
      Provider<InAppUpdateContract.InAppUpdatePresenter> inAppUpdatePresenterProvider) {
    return new AppUpdate_Factory(inAppUpdatePresenterProvider);
  }

  public static AppUpdate newInstance() {
    return new AppUpdate();
  }
}
