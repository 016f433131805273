/*
 * Sets the AppUpdateManager, Executor and InAppUpdateView fields of an InAppUpdatePresenter that
 * already exists. injectMembers pulls each value from the providers stored at construction. The
 * three static setters instead accept values directly, and InAppUpdatePresenter_Factory calls them
 * after it builds a presenter. None of these methods checks its arguments, so whatever value is
 * supplied, null included, is written as is.
 */
package com.lenovo.hec.companionapp.inappupdate.presenter;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.lenovo.hec.companionapp.inappupdate.view.InAppUpdateView;

import dagger.MembersInjector;

import java.util.concurrent.Executor;

import javax.inject.Provider;

public final class InAppUpdatePresenter_MembersInjector implements MembersInjector<InAppUpdatePresenter> {
  private final Provider<AppUpdateManager> appUpdateManagerProvider;

  private final Provider<Executor> playServiceExecutorProvider;

  private final Provider<InAppUpdateView> inAppUpdateViewProvider;

  public InAppUpdatePresenter_MembersInjector(Provider<AppUpdateManager> appUpdateManagerProvider,
      Provider<Executor> playServiceExecutorProvider,
      Provider<InAppUpdateView> inAppUpdateViewProvider) {
    this.appUpdateManagerProvider = appUpdateManagerProvider;
    this.playServiceExecutorProvider = playServiceExecutorProvider;
    this.inAppUpdateViewProvider = inAppUpdateViewProvider;
  }

  public static MembersInjector<InAppUpdatePresenter> create(
      Provider<AppUpdateManager> appUpdateManagerProvider,
      Provider<Executor> playServiceExecutorProvider,
      Provider<InAppUpdateView> inAppUpdateViewProvider) {
    return new InAppUpdatePresenter_MembersInjector(appUpdateManagerProvider, playServiceExecutorProvider, inAppUpdateViewProvider);
  }

  @Override
  public void injectMembers(InAppUpdatePresenter instance) {
    // The providers are asked in this order on every call, so calling injectMembers twice on one
    // presenter fetches new values and overwrites the earlier ones.
    injectAppUpdateManager(instance, appUpdateManagerProvider.get());
    injectPlayServiceExecutor(instance, playServiceExecutorProvider.get());
    injectInAppUpdateView(instance, inAppUpdateViewProvider.get());
  }

  /**
   * This direct field write and the two below require the presenter's fields to be visible from
   * this package, meaning none of them can be private.
   */
  public static void injectAppUpdateManager(InAppUpdatePresenter instance,
      AppUpdateManager appUpdateManager) {
    instance.appUpdateManager = appUpdateManager;
  }

  public static void injectPlayServiceExecutor(InAppUpdatePresenter instance,
      Executor playServiceExecutor) {
    instance.playServiceExecutor = playServiceExecutor;
  }

  public static void injectInAppUpdateView(InAppUpdatePresenter instance,
      InAppUpdateView inAppUpdateView) {
    instance.inAppUpdateView = inAppUpdateView;
  }
}
