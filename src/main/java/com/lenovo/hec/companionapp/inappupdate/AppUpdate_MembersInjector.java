/*
 * Fills the presenter field of an AppUpdate that already exists. injectMembers takes the value
 * from the provider stored at construction, while the static injectInAppUpdatePresenter takes a
 * value from the caller; AppUpdate_Factory uses the static form right after building an object.
 */
package com.lenovo.hec.companionapp.inappupdate;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AppUpdate_MembersInjector implements MembersInjector<AppUpdate> {
  private final Provider<InAppUpdateContract.InAppUpdatePresenter> inAppUpdatePresenterProvider;

  public AppUpdate_MembersInjector(
      Provider<InAppUpdateContract.InAppUpdatePresenter> inAppUpdatePresenterProvider) {
    this.inAppUpdatePresenterProvider = inAppUpdatePresenterProvider;
  }

  public static MembersInjector<AppUpdate> create(
      Provider<InAppUpdateContract.InAppUpdatePresenter> inAppUpdatePresenterProvider) {
    return new AppUpdate_MembersInjector(inAppUpdatePresenterProvider);
  }

  @Override
  public void injectMembers(AppUpdate instance) {
    injectInAppUpdatePresenter(instance, inAppUpdatePresenterProvider.get());
  }

  /**
   * The direct field write means inAppUpdatePresenter cannot be private in AppUpdate, and a second
   * call simply overwrites the earlier value.
   */
  public static void injectInAppUpdatePresenter(AppUpdate instance,
      InAppUpdateContract.InAppUpdatePresenter inAppUpdatePresenter) {
    instance.inAppUpdatePresenter = inAppUpdatePresenter;
  }
}
