/*
 * Builds LandingPageActivity2ViewModel instances for Dagger from fourteen dependency providers.
 * The constructor and create() only store the providers. Nothing is resolved until get() is
 * called, which pulls one value from each provider and passes them to newInstance(), which calls
 * the view model constructor. newInstance() can also be used directly when the dependencies are
 * already in hand, skipping the providers. Each get() call builds a new view model, and whether
 * the dependencies behind it are shared depends on how each Provider is bound.
 */
package com.lenovo.hec.companionapp;

import com.lenovo.hec.companionapp.auth.domain.StopUserSessionUseCase;
import com.lenovo.hec.companionapp.devicelist.domain.DeviceListUseCase;
import com.lenovo.hec.companionapp.domain.CheckLoginStateUseCase;
import com.lenovo.hec.companionapp.domain.GetUsernameUseCase;
import com.lenovo.hec.companionapp.domain.RecordTelemetryUseCase;
import com.lenovo.hec.companionapp.messaging.domain.GetCurrentDeviceIdUseCase;
import com.lenovo.hec.companionapp.messaging.domain.ListenScreenSharingUseCase;
import com.lenovo.hec.companionapp.onboarding.IOnboardingRepository;
import com.lenovo.hec.companionapp.screenshare.domain.CheckAndGetScreenSharingStateUseCase;
import com.lenovo.hec.companionapp.screenshare.domain.SendConnectRequestUseCase;
import com.lenovo.hec.companionapp.screenshare.domain.SetScreenSharingStateUseCase;
import com.lenovo.hec.companionapp.survey.domain.HasCurrentUserParticipatedInSurveyUseCase;
import com.lenovo.hec.companionapp.survey.domain.IsNowSurveyPeriodUseCase;
import com.lenovo.hec.companionapp.survey.domain.SetUserParticipationInSurveyUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class LandingPageActivity2ViewModel_Factory implements Factory<LandingPageActivity2ViewModel> {
  // Each of the fourteen fields holds the provider for one view model constructor argument, in the
  // same order as the constructor parameters. They are final and set once, so the factory keeps
  // the same dependency sources for its whole life.
  private final Provider<StopUserSessionUseCase> stopUserSessionUseCaseProvider;

  private final Provider<IOnboardingRepository> onboardingRepositoryProvider;

  private final Provider<RecordTelemetryUseCase> recordTelemetryProvider;

  private final Provider<GetUsernameUseCase> getUsernameUseCaseProvider;

  private final Provider<DeviceListUseCase> deviceListCaseProvider;

  private final Provider<ListenScreenSharingUseCase> listenScreenSharingUseCaseProvider;

  private final Provider<CheckLoginStateUseCase> checkLoginStateUseCaseProvider;

  private final Provider<IsNowSurveyPeriodUseCase> isNowSurveyPeriodUseCaseProvider;

  private final Provider<HasCurrentUserParticipatedInSurveyUseCase> hasCurrentUserParticipatedInSurveyUseCaseProvider;

  private final Provider<SetUserParticipationInSurveyUseCase> setUserParticipationInSurveyUseCaseProvider;

  private final Provider<GetCurrentDeviceIdUseCase> getCurrentDeviceIdUseCaseProvider;

  private final Provider<SendConnectRequestUseCase> sendConnectRequestUseCaseProvider;

  private final Provider<CheckAndGetScreenSharingStateUseCase> checkAndGetScreenSharingStateUseCaseProvider;

  private final Provider<SetScreenSharingStateUseCase> setScreenSharingStateUseCaseProvider;

  // Stores the providers as given without calling them, so building the factory cannot fail on a
  // dependency; any error from a dependency surfaces later, in get().
  public LandingPageActivity2ViewModel_Factory(
      Provider<StopUserSessionUseCase> stopUserSessionUseCaseProvider,
      Provider<IOnboardingRepository> onboardingRepositoryProvider,
      Provider<RecordTelemetryUseCase> recordTelemetryProvider,
      Provider<GetUsernameUseCase> getUsernameUseCaseProvider,
      Provider<DeviceListUseCase> deviceListCaseProvider,
      Provider<ListenScreenSharingUseCase> listenScreenSharingUseCaseProvider,
      Provider<CheckLoginStateUseCase> checkLoginStateUseCaseProvider,
      Provider<IsNowSurveyPeriodUseCase> isNowSurveyPeriodUseCaseProvider,
      Provider<HasCurrentUserParticipatedInSurveyUseCase> hasCurrentUserParticipatedInSurveyUseCaseProvider,
      Provider<SetUserParticipationInSurveyUseCase> setUserParticipationInSurveyUseCaseProvider,
      Provider<GetCurrentDeviceIdUseCase> getCurrentDeviceIdUseCaseProvider,
      Provider<SendConnectRequestUseCase> sendConnectRequestUseCaseProvider,
      Provider<CheckAndGetScreenSharingStateUseCase> checkAndGetScreenSharingStateUseCaseProvider,
      Provider<SetScreenSharingStateUseCase> setScreenSharingStateUseCaseProvider) {
    this.stopUserSessionUseCaseProvider = stopUserSessionUseCaseProvider;
    this.onboardingRepositoryProvider = onboardingRepositoryProvider;
    this.recordTelemetryProvider = recordTelemetryProvider;
    this.getUsernameUseCaseProvider = getUsernameUseCaseProvider;
    this.deviceListCaseProvider = deviceListCaseProvider;
    this.listenScreenSharingUseCaseProvider = listenScreenSharingUseCaseProvider;
    this.checkLoginStateUseCaseProvider = checkLoginStateUseCaseProvider;
    this.isNowSurveyPeriodUseCaseProvider = isNowSurveyPeriodUseCaseProvider;
    this.hasCurrentUserParticipatedInSurveyUseCaseProvider = hasCurrentUserParticipatedInSurveyUseCaseProvider;
    this.setUserParticipationInSurveyUseCaseProvider = setUserParticipationInSurveyUseCaseProvider;
    this.getCurrentDeviceIdUseCaseProvider = getCurrentDeviceIdUseCaseProvider;
    this.sendConnectRequestUseCaseProvider = sendConnectRequestUseCaseProvider;
    this.checkAndGetScreenSharingStateUseCaseProvider = checkAndGetScreenSharingStateUseCaseProvider;
    this.setScreenSharingStateUseCaseProvider = setScreenSharingStateUseCaseProvider;
  }

  // Resolves every provider once per call and hands the results to newInstance(), so two get()
  // calls produce two separate view models.
  @Override
  public LandingPageActivity2ViewModel get() {
    // Java evaluates these arguments left to right, so the providers are resolved in field order;
    // if one throws, the later providers are not called and no view model is built. Since all
    // fourteen parameter types differ, passing them in the wrong order would not type-check.
    return newInstance(stopUserSessionUseCaseProvider.get(), onboardingRepositoryProvider.get(), recordTelemetryProvider.get(), getUsernameUseCaseProvider.get(), deviceListCaseProvider.get(), listenScreenSharingUseCaseProvider.get(), checkLoginStateUseCaseProvider.get(), isNowSurveyPeriodUseCaseProvider.get(), hasCurrentUserParticipatedInSurveyUseCaseProvider.get(), setUserParticipationInSurveyUseCaseProvider.get(), getCurrentDeviceIdUseCaseProvider.get(), sendConnectRequestUseCaseProvider.get(), checkAndGetScreenSharingStateUseCaseProvider.get(), setScreenSharingStateUseCaseProvider.get());
  }

  // Static entry point equivalent to the constructor; it returns a new factory on each call,
  // unlike factories with no inputs that hand back one shared instance.
  public static LandingPageActivity2ViewModel_Factory create(
      Provider<StopUserSessionUseCase> stopUserSessionUseCaseProvider,
      Provider<IOnboardingRepository> onboardingRepositoryProvider,
      Provider<RecordTelemetryUseCase> recordTelemetryProvider,
      Provider<GetUsernameUseCase> getUsernameUseCaseProvider,
      Provider<DeviceListUseCase> deviceListCaseProvider,
      Provider<ListenScreenSharingUseCase> listenScreenSharingUseCaseProvider,
      Provider<CheckLoginStateUseCase> checkLoginStateUseCaseProvider,
      Provider<IsNowSurveyPeriodUseCase> isNowSurveyPeriodUseCaseProvider,
      Provider<HasCurrentUserParticipatedInSurveyUseCase> hasCurrentUserParticipatedInSurveyUseCaseProvider,
      Provider<SetUserParticipationInSurveyUseCase> setUserParticipationInSurveyUseCaseProvider,
      Provider<GetCurrentDeviceIdUseCase> getCurrentDeviceIdUseCaseProvider,
      Provider<SendConnectRequestUseCase> sendConnectRequestUseCaseProvider,
      Provider<CheckAndGetScreenSharingStateUseCase> checkAndGetScreenSharingStateUseCaseProvider,
      Provider<SetScreenSharingStateUseCase> setScreenSharingStateUseCaseProvider) {
    return new LandingPageActivity2ViewModel_Factory(stopUserSessionUseCaseProvider, onboardingRepositoryProvider, recordTelemetryProvider, getUsernameUseCaseProvider, deviceListCaseProvider, listenScreenSharingUseCaseProvider, checkLoginStateUseCaseProvider, isNowSurveyPeriodUseCaseProvider, hasCurrentUserParticipatedInSurveyUseCaseProvider, setUserParticipationInSurveyUseCaseProvider, getCurrentDeviceIdUseCaseProvider, sendConnectRequestUseCaseProvider, checkAndGetScreenSharingStateUseCaseProvider, setScreenSharingStateUseCaseProvider);
  }

  // Calls the view model constructor with already resolved dependencies, argument for argument in
  // the same order. get() routes through here so construction happens in one place, and callers
  // that already hold the dependencies can use it without any Provider.
  public static LandingPageActivity2ViewModel newInstance(StopUserSessionUseCase susuc,
      IOnboardingRepository repository, RecordTelemetryUseCase rtuc, GetUsernameUseCase guuc,
      DeviceListUseCase dluc, ListenScreenSharingUseCase lssuc, CheckLoginStateUseCase clsuc,
      IsNowSurveyPeriodUseCase inspuc, HasCurrentUserParticipatedInSurveyUseCase hcupisuc,
      SetUserParticipationInSurveyUseCase supisuc, GetCurrentDeviceIdUseCase gcdiuc,
      SendConnectRequestUseCase scruc, CheckAndGetScreenSharingStateUseCase cagsssuc,
      SetScreenSharingStateUseCase ssssuc) {
    return new LandingPageActivity2ViewModel(susuc, repository, rtuc, guuc, dluc, lssuc, clsuc, inspuc, hcupisuc, supisuc, gcdiuc, scruc, cagsssuc, ssssuc);
  }
}
