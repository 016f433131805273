/*
 * Builds ListenScreenSharingUseCase objects by constructor injection of six dependencies. These
 * are the messaging repository, the app-state, persisted-parameters and screen-sharing-state
 * repositories, a CoroutineScope and an Android Context. The factory keeps only providers, so
 * nothing is resolved until get(). get() then fetches all six in parameter order and passes them
 * to newInstance. create() and the public constructor are two equivalent ways to obtain the
 * factory.
 */
package com.lenovo.hec.companionapp.messaging.domain;

import android.content.Context;

import com.lenovo.hec.companionapp.appstate.domain.IAppStateRepository;
import com.lenovo.hec.companionapp.screenshare.domain.IPersistParametersRepository;
import com.lenovo.hec.companionapp.screenshare.domain.IScreenSharingStateRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineScope;

public final class ListenScreenSharingUseCase_Factory implements Factory<ListenScreenSharingUseCase> {
  private final Provider<IMessagingRepository> repoProvider;

  private final Provider<IAppStateRepository> appStateRepositoryProvider;

  private final Provider<IPersistParametersRepository> persistParametersRepoProvider;

  private final Provider<IScreenSharingStateRepository> screenSharingStateRepositoryProvider;

  private final Provider<CoroutineScope> applicationScopeProvider;

  /**
   * This is whichever Context the binding supplies; the factory passes it through unchanged and
   * does not tell application and activity contexts apart.
   */
  private final Provider<Context> contextProvider;

  public ListenScreenSharingUseCase_Factory(Provider<IMessagingRepository> repoProvider,
      Provider<IAppStateRepository> appStateRepositoryProvider,
      Provider<IPersistParametersRepository> persistParametersRepoProvider,
      Provider<IScreenSharingStateRepository> screenSharingStateRepositoryProvider,
      Provider<CoroutineScope> applicationScopeProvider, Provider<Context> contextProvider) {
    this.repoProvider = repoProvider;
    this.appStateRepositoryProvider = appStateRepositoryProvider;
    this.persistParametersRepoProvider = persistParametersRepoProvider;
    this.screenSharingStateRepositoryProvider = screenSharingStateRepositoryProvider;
    this.applicationScopeProvider = applicationScopeProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public ListenScreenSharingUseCase get() {
    // Arguments are evaluated left to right, so a failure in any provider stops the build before
    // the later providers are asked and before the use case is constructed.
    return newInstance(repoProvider.get(), appStateRepositoryProvider.get(), persistParametersRepoProvider.get(), screenSharingStateRepositoryProvider.get(), applicationScopeProvider.get(), contextProvider.get());
  }

  public static ListenScreenSharingUseCase_Factory create(
      Provider<IMessagingRepository> repoProvider,
      Provider<IAppStateRepository> appStateRepositoryProvider,
      Provider<IPersistParametersRepository> persistParametersRepoProvider,
      Provider<IScreenSharingStateRepository> screenSharingStateRepositoryProvider,
      Provider<CoroutineScope> applicationScopeProvider, Provider<Context> contextProvider) {
    return new ListenScreenSharingUseCase_Factory(repoProvider, appStateRepositoryProvider, persistParametersRepoProvider, screenSharingStateRepositoryProvider, applicationScopeProvider, contextProvider);
  }

  /**
   * The values are passed by position to ListenScreenSharingUseCase's constructor, so this
   * parameter list must follow that constructor's order when either one changes. All six types are
   * distinct, so a mismatched order shows up as a type error rather than a silent swap.
   */
  public static ListenScreenSharingUseCase newInstance(IMessagingRepository repo,
      IAppStateRepository appStateRepository,
      IPersistParametersRepository persistParametersRepo,
      IScreenSharingStateRepository screenSharingStateRepository, CoroutineScope applicationScope,
      Context context) {
    return new ListenScreenSharingUseCase(repo, appStateRepository, persistParametersRepo, screenSharingStateRepository, applicationScope, context);
  }
}
