/*
 * Fills the dependency fields of an existing LandingPageActivity from seven Providers.
 * injectMembers calls each provider's get() in a fixed order and hands the value to a matching
 * static setter, which assigns the activity's field directly. Those fields must therefore stay
 * non-private and keep their names. The static setters also let code set a single field without
 * building the whole injector. Provider references are stored at construction and are resolved
 * only when injectMembers runs.
 */
package com.lenovo.hec.companionapp;

import com.lenovo.hec.companionapp.appupdate.AppUpdateContract;
import com.lenovo.hec.companionapp.companiondevicedetail.CompanionDeviceDetailListener;
import com.lenovo.hec.companionapp.mqtt.udp.wrapper.Receiver;
import com.lenovo.hec.companionapp.onboarding.welcome.view.WelcomeView;
import com.lenovo.hec.companionapp.pairing.PairingService;
import com.lenovo.hec.companionapp.permissionacceptance.AppPermissionAcceptanceCheckerContract;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LandingPageActivity_MembersInjector implements MembersInjector<LandingPageActivity> {
  private final Provider<AppUpdateContract> appUpdateProvider;

  private final Provider<WelcomeView> welcomeViewProvider;

  private final Provider<AppPermissionAcceptanceCheckerContract> appPermissionAcceptanceCheckerProvider;

  private final Provider<String> deviceIdProvider;

  private final Provider<PairingService> pairingServiceProvider;

  private final Provider<Receiver> receiverProvider;

  private final Provider<CompanionDeviceDetailListener> deviceDetailListenerProvider;

  /**
   * Only stores the provider references. Nothing is resolved here, so creating the injector builds
   * no dependency.
   */
  public LandingPageActivity_MembersInjector(Provider<AppUpdateContract> appUpdateProvider,
      Provider<WelcomeView> welcomeViewProvider,
      Provider<AppPermissionAcceptanceCheckerContract> appPermissionAcceptanceCheckerProvider,
      Provider<String> deviceIdProvider, Provider<PairingService> pairingServiceProvider,
      Provider<Receiver> receiverProvider,
      Provider<CompanionDeviceDetailListener> deviceDetailListenerProvider) {
    this.appUpdateProvider = appUpdateProvider;
    this.welcomeViewProvider = welcomeViewProvider;
    this.appPermissionAcceptanceCheckerProvider = appPermissionAcceptanceCheckerProvider;
    this.deviceIdProvider = deviceIdProvider;
    this.pairingServiceProvider = pairingServiceProvider;
    this.receiverProvider = receiverProvider;
    this.deviceDetailListenerProvider = deviceDetailListenerProvider;
  }

  /**
   * Static entry point that takes the same seven providers in constructor order and returns a new
   * injector on each call.
   */
  public static MembersInjector<LandingPageActivity> create(
      Provider<AppUpdateContract> appUpdateProvider, Provider<WelcomeView> welcomeViewProvider,
      Provider<AppPermissionAcceptanceCheckerContract> appPermissionAcceptanceCheckerProvider,
      Provider<String> deviceIdProvider, Provider<PairingService> pairingServiceProvider,
      Provider<Receiver> receiverProvider,
      Provider<CompanionDeviceDetailListener> deviceDetailListenerProvider) {
    return new LandingPageActivity_MembersInjector(appUpdateProvider, welcomeViewProvider, appPermissionAcceptanceCheckerProvider, deviceIdProvider, pairingServiceProvider, receiverProvider, deviceDetailListenerProvider);
  }

  /**
   * Resolves and assigns one dependency at a time. If a provider's get() throws, the fields set
   * before it stay set and the rest stay untouched. Calling this again asks every provider anew,
   * so any binding that returns fresh objects replaces those fields.
   */
  @Override
  public void injectMembers(LandingPageActivity instance) {
    injectAppUpdate(instance, appUpdateProvider.get());
    injectWelcomeView(instance, welcomeViewProvider.get());
    injectAppPermissionAcceptanceChecker(instance, appPermissionAcceptanceCheckerProvider.get());
    injectDeviceId(instance, deviceIdProvider.get());
    injectPairingService(instance, pairingServiceProvider.get());
    injectReceiver(instance, receiverProvider.get());
    injectDeviceDetailListener(instance, deviceDetailListenerProvider.get());
  }

  /**
   * Writes the field directly with no check, so a null argument ends up stored in the activity.
   */
  public static void injectAppUpdate(LandingPageActivity instance, AppUpdateContract appUpdate) {
    instance.appUpdate = appUpdate;
  }

  public static void injectWelcomeView(LandingPageActivity instance, WelcomeView welcomeView) {
    instance.welcomeView = welcomeView;
  }

  public static void injectAppPermissionAcceptanceChecker(LandingPageActivity instance,
      AppPermissionAcceptanceCheckerContract appPermissionAcceptanceChecker) {
    instance.appPermissionAcceptanceChecker = appPermissionAcceptanceChecker;
  }

  /**
   * Stores the String exactly as the device-id binding returned it.
   */
  public static void injectDeviceId(LandingPageActivity instance, String deviceId) {
    instance.deviceId = deviceId;
  }

  public static void injectPairingService(LandingPageActivity instance,
      PairingService pairingService) {
    instance.pairingService = pairingService;
  }

  public static void injectReceiver(LandingPageActivity instance, Receiver receiver) {
    instance.receiver = receiver;
  }

  public static void injectDeviceDetailListener(LandingPageActivity instance,
      CompanionDeviceDetailListener deviceDetailListener) {
    instance.deviceDetailListener = deviceDetailListener;
  }
}
