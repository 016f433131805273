/*
 * Fills the two injectable fields of a LandingPageActivity2 after it is created. injectMembers()
 * resolves each provider and hands the value to a static setter that assigns the field directly,
 * so those fields must be visible from this package. The static setters can also be called with
 * values obtained elsewhere, skipping the providers.
 */
package com.lenovo.hec.companionapp;

import com.lenovo.hec.companionapp.appstate.domain.AppStateStopSharingUseCase;
import com.lenovo.hec.companionapp.appupdate.AppUpdateContract;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class LandingPageActivity2_MembersInjector implements MembersInjector<LandingPageActivity2> {
  private final Provider<AppUpdateContract> appUpdateProvider;

  private final Provider<AppStateStopSharingUseCase> appStateStopSharingUseCaseProvider;

  public LandingPageActivity2_MembersInjector(Provider<AppUpdateContract> appUpdateProvider,
      Provider<AppStateStopSharingUseCase> appStateStopSharingUseCaseProvider) {
    this.appUpdateProvider = appUpdateProvider;
    this.appStateStopSharingUseCaseProvider = appStateStopSharingUseCaseProvider;
  }

  // Returns a new injector on each call, holding the given providers; no provider is resolved
  // until injectMembers() runs.
  public static MembersInjector<LandingPageActivity2> create(
      Provider<AppUpdateContract> appUpdateProvider,
      Provider<AppStateStopSharingUseCase> appStateStopSharingUseCaseProvider) {
    return new LandingPageActivity2_MembersInjector(appUpdateProvider, appStateStopSharingUseCaseProvider);
  }

  @Override
  public void injectMembers(LandingPageActivity2 instance) {
    // The app update dependency is set before the stop-sharing use case; if the first provider
    // throws, the second field is left as it was.
    injectAppUpdate(instance, appUpdateProvider.get());
    injectAppStateStopSharingUseCase(instance, appStateStopSharingUseCaseProvider.get());
  }

  public static void injectAppUpdate(LandingPageActivity2 instance, AppUpdateContract appUpdate) {
    instance.appUpdate = appUpdate;
  }

  public static void injectAppStateStopSharingUseCase(LandingPageActivity2 instance,
      AppStateStopSharingUseCase appStateStopSharingUseCase) {
    instance.appStateStopSharingUseCase = appStateStopSharingUseCase;
  }
}
