/*
 * Builds InAppUpdatePresenter objects for Dagger in two steps: it creates a presenter with no
 * arguments, then sets three fields through the static setters of
 * InAppUpdatePresenter_MembersInjector. Those fields are the Play Core AppUpdateManager, an
 * Executor and the InAppUpdateView. The three providers are only stored by the constructor and are
 * asked for values on every get(), so each presenter receives whatever its bindings return at that
 * moment.
 */
package com.lenovo.hec.companionapp.inappupdate.presenter;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.lenovo.hec.companionapp.inappupdate.view.InAppUpdateView;

import dagger.internal.Factory;

import java.util.concurrent.Executor;

import javax.inject.Provider;

public final class InAppUpdatePresenter_Factory implements Factory<InAppUpdatePresenter> {
  private final Provider<AppUpdateManager> appUpdateManagerProvider;

  private final Provider<Executor> playServiceExecutorProvider;

  private final Provider<InAppUpdateView> inAppUpdateViewProvider;

  public InAppUpdatePresenter_Factory(Provider<AppUpdateManager> appUpdateManagerProvider,
      Provider<Executor> playServiceExecutorProvider,
      Provider<InAppUpdateView> inAppUpdateViewProvider) {
    this.appUpdateManagerProvider = appUpdateManagerProvider;
    this.playServiceExecutorProvider = playServiceExecutorProvider;
    this.inAppUpdateViewProvider = inAppUpdateViewProvider;
  }

  @Override
  public InAppUpdatePresenter get() {
    // The presenter's fields are still unset while its constructor runs; the three calls below
    // fill them in the order manager, executor, view.
    InAppUpdatePresenter instance = newInstance();
    InAppUpdatePresenter_MembersInjector.injectAppUpdateManager(instance, appUpdateManagerProvider.get());
    InAppUpdatePresenter_MembersInjector.injectPlayServiceExecutor(instance, playServiceExecutorProvider.get());
    InAppUpdatePresenter_MembersInjector.injectInAppUpdateView(instance, inAppUpdateViewProvider.get());
    return instance;
  }

  public static InAppUpdatePresenter_Factory create(
      Provider<AppUpdateManager> appUpdateManagerProvider,
      Provider<Executor> playServiceExecutorProvider,
      Provider<InAppUpdateView> inAppUpdateViewProvider) {
    return new InAppUpdatePresenter_Factory(appUpdateManagerProvider, playServiceExecutorProvider, inAppUpdateViewProvider);
  }

  public static InAppUpdatePresenter newInstance() {
    return new InAppUpdatePresenter();
  }
}
