/*
 * Builds AuthViewModel instances for Dagger from ten providers. These supply the HECAppSDKAPI
 * platform interface, WaitIPCConnectUseCase, InitPlatformUseCase, GetLoginUrlUseCase,
 * StartUserSessionUseCase, a StringResolver, and four onboarding use cases. The constructor and
 * create() only store the providers. get() resolves all ten in declaration order, and
 * newInstance() forwards them by position to the view model's constructor.
 */
package com.lenovo.hec.companionapp.auth.presentation;

import com.lenovo.hec.app.platform.api.HECAppSDKAPI;
import com.lenovo.hec.companionapp.auth.domain.GetLoginUrlUseCase;
import com.lenovo.hec.companionapp.auth.domain.InitPlatformUseCase;
import com.lenovo.hec.companionapp.auth.domain.StartUserSessionUseCase;
import com.lenovo.hec.companionapp.auth.domain.WaitIPCConnectUseCase;
import com.lenovo.hec.companionapp.base.StringResolver;
import com.lenovo.hec.companionapp.onboarding.DoesUserAgreeToPrivacyPolicyUseCase;
import com.lenovo.hec.companionapp.onboarding.IsGettingStartedShownUseCase;
import com.lenovo.hec.companionapp.onboarding.SetGettingStartedShownUseCase;
import com.lenovo.hec.companionapp.onboarding.SetUserAgreeToPrivacyPolicyUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AuthViewModel_Factory implements Factory<AuthViewModel> {
  // WaitIPCConnectUseCase also receives this API through its own factory, so the view model may
  // hold the same API both directly and inside that use case, depending on the provider's scope.
  private final Provider<HECAppSDKAPI> hecAppSDKAPIProvider;

  // The four auth use-case providers are each backed by their own factory. Those factories draw on
  // HECAppSDKAPI for WaitIPCConnectUseCase and on IAuthRepository for the other three.
  private final Provider<WaitIPCConnectUseCase> waitIPCConnectUseCaseProvider;

  private final Provider<InitPlatformUseCase> initPlatformUseCaseProvider;

  private final Provider<GetLoginUrlUseCase> getLoginUrlUseCaseProvider;

  private final Provider<StartUserSessionUseCase> startUserSessionUseCaseProvider;

  // GetLoginUrlUseCase also takes a StringResolver, so the view model and that use case share one
  // resolver only if this provider returns the same instance.
  private final Provider<StringResolver> stringResolverProvider;

  // The onboarding providers come in query/set pairs, getting-started shown first, then
  // privacy-policy agreement.
  private final Provider<IsGettingStartedShownUseCase> isGettingStartedShownUseCaseProvider;

  private final Provider<SetGettingStartedShownUseCase> setGettingStartedShownUseCaseProvider;

  private final Provider<DoesUserAgreeToPrivacyPolicyUseCase> doesUserAgreeToPrivacyPolicyUseCaseProvider;

  private final Provider<SetUserAgreeToPrivacyPolicyUseCase> setUserAgreeToPrivacyPolicyUseCaseProvider;

  // Only stores the providers; nothing is resolved here, so a missing or failing dependency
  // surfaces only when get() is called.
  public AuthViewModel_Factory(Provider<HECAppSDKAPI> hecAppSDKAPIProvider,
      Provider<WaitIPCConnectUseCase> waitIPCConnectUseCaseProvider,
      Provider<InitPlatformUseCase> initPlatformUseCaseProvider,
      Provider<GetLoginUrlUseCase> getLoginUrlUseCaseProvider,
      Provider<StartUserSessionUseCase> startUserSessionUseCaseProvider,
      Provider<StringResolver> stringResolverProvider,
      Provider<IsGettingStartedShownUseCase> isGettingStartedShownUseCaseProvider,
      Provider<SetGettingStartedShownUseCase> setGettingStartedShownUseCaseProvider,
      Provider<DoesUserAgreeToPrivacyPolicyUseCase> doesUserAgreeToPrivacyPolicyUseCaseProvider,
      Provider<SetUserAgreeToPrivacyPolicyUseCase> setUserAgreeToPrivacyPolicyUseCaseProvider) {
    this.hecAppSDKAPIProvider = hecAppSDKAPIProvider;
    this.waitIPCConnectUseCaseProvider = waitIPCConnectUseCaseProvider;
    this.initPlatformUseCaseProvider = initPlatformUseCaseProvider;
    this.getLoginUrlUseCaseProvider = getLoginUrlUseCaseProvider;
    this.startUserSessionUseCaseProvider = startUserSessionUseCaseProvider;
    this.stringResolverProvider = stringResolverProvider;
    this.isGettingStartedShownUseCaseProvider = isGettingStartedShownUseCaseProvider;
    this.setGettingStartedShownUseCaseProvider = setGettingStartedShownUseCaseProvider;
    this.doesUserAgreeToPrivacyPolicyUseCaseProvider = doesUserAgreeToPrivacyPolicyUseCaseProvider;
    this.setUserAgreeToPrivacyPolicyUseCaseProvider = setUserAgreeToPrivacyPolicyUseCaseProvider;
  }

  @Override
  public AuthViewModel get() {
    // Resolves every provider on each call, left to right in field order. If one throws, the later
    // ones are not resolved and no view model is built. All ten parameter types differ, so passing
    // the values in the wrong order would fail to compile rather than silently mis-wire.
    return newInstance(hecAppSDKAPIProvider.get(), waitIPCConnectUseCaseProvider.get(), initPlatformUseCaseProvider.get(), getLoginUrlUseCaseProvider.get(), startUserSessionUseCaseProvider.get(), stringResolverProvider.get(), isGettingStartedShownUseCaseProvider.get(), setGettingStartedShownUseCaseProvider.get(), doesUserAgreeToPrivacyPolicyUseCaseProvider.get(), setUserAgreeToPrivacyPolicyUseCaseProvider.get());
  }

  // Equivalent to calling the constructor directly; it resolves none of the providers.
  public static AuthViewModel_Factory create(Provider<HECAppSDKAPI> hecAppSDKAPIProvider,
      Provider<WaitIPCConnectUseCase> waitIPCConnectUseCaseProvider,
      Provider<InitPlatformUseCase> initPlatformUseCaseProvider,
      Provider<GetLoginUrlUseCase> getLoginUrlUseCaseProvider,
      Provider<StartUserSessionUseCase> startUserSessionUseCaseProvider,
      Provider<StringResolver> stringResolverProvider,
      Provider<IsGettingStartedShownUseCase> isGettingStartedShownUseCaseProvider,
      Provider<SetGettingStartedShownUseCase> setGettingStartedShownUseCaseProvider,
      Provider<DoesUserAgreeToPrivacyPolicyUseCase> doesUserAgreeToPrivacyPolicyUseCaseProvider,
      Provider<SetUserAgreeToPrivacyPolicyUseCase> setUserAgreeToPrivacyPolicyUseCaseProvider) {
    return new AuthViewModel_Factory(hecAppSDKAPIProvider, waitIPCConnectUseCaseProvider, initPlatformUseCaseProvider, getLoginUrlUseCaseProvider, startUserSessionUseCaseProvider, stringResolverProvider, isGettingStartedShownUseCaseProvider, setGettingStartedShownUseCaseProvider, doesUserAgreeToPrivacyPolicyUseCaseProvider, setUserAgreeToPrivacyPolicyUseCaseProvider);
  }

  // Builds the view model straight from ready instances, bypassing the providers. The argument
  // order must mirror AuthViewModel's constructor, and the ten distinct parameter types enforce
  // that at compile time.
  public static AuthViewModel newInstance(HECAppSDKAPI hecAppSDKAPI,
      WaitIPCConnectUseCase waitIPCConnectUseCase, InitPlatformUseCase initPlatformUseCase,
      GetLoginUrlUseCase getLoginUrlUseCase, StartUserSessionUseCase startUserSessionUseCase,
      StringResolver stringResolver, IsGettingStartedShownUseCase isGettingStartedShownUseCase,
      SetGettingStartedShownUseCase setGettingStartedShownUseCase,
      DoesUserAgreeToPrivacyPolicyUseCase doesUserAgreeToPrivacyPolicyUseCase,
      SetUserAgreeToPrivacyPolicyUseCase setUserAgreeToPrivacyPolicyUseCase) {
    return new AuthViewModel(hecAppSDKAPI, waitIPCConnectUseCase, initPlatformUseCase, getLoginUrlUseCase, startUserSessionUseCase, stringResolver, isGettingStartedShownUseCase, setGettingStartedShownUseCase, doesUserAgreeToPrivacyPolicyUseCase, setUserAgreeToPrivacyPolicyUseCase);
  }
}
