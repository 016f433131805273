/*
 * Fills the injectable fields of a SplashActivity. injectMembers() resolves the
 * permission-acceptance checker, the app-update contract and the ISplashLogo from their providers,
 * then assigns each through a static setter. The first two fields and setters match those in
 * AppPermissionCheckActivity's injector, and the splash logo is the only extra.
 */
package com.lenovo.hec.companionapp.auth.presentation;

import com.lenovo.hec.companionapp.appupdate.AppUpdateContract;
import com.lenovo.hec.companionapp.permissionacceptance.AppPermissionAcceptanceCheckerContract;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class SplashActivity_MembersInjector implements MembersInjector<SplashActivity> {
  private final Provider<AppPermissionAcceptanceCheckerContract> appPermissionAcceptanceCheckerProvider;

  private final Provider<AppUpdateContract> appUpdateProvider;

  // Provider of the logo object; like the other two, it is resolved on every injectMembers() call
  // rather than once.
  private final Provider<ISplashLogo> splashLogoProvider;

  public SplashActivity_MembersInjector(
      Provider<AppPermissionAcceptanceCheckerContract> appPermissionAcceptanceCheckerProvider,
      Provider<AppUpdateContract> appUpdateProvider, Provider<ISplashLogo> splashLogoProvider) {
    this.appPermissionAcceptanceCheckerProvider = appPermissionAcceptanceCheckerProvider;
    this.appUpdateProvider = appUpdateProvider;
    this.splashLogoProvider = splashLogoProvider;
  }

  // Returns the injector through the MembersInjector interface; the three providers are stored,
  // not resolved.
  public static MembersInjector<SplashActivity> create(
      Provider<AppPermissionAcceptanceCheckerContract> appPermissionAcceptanceCheckerProvider,
      Provider<AppUpdateContract> appUpdateProvider, Provider<ISplashLogo> splashLogoProvider) {
    return new SplashActivity_MembersInjector(appPermissionAcceptanceCheckerProvider, appUpdateProvider, splashLogoProvider);
  }

  @Override
  public void injectMembers(SplashActivity instance) {
    // Fields are set in declaration order: checker, then update contract, then logo. If a provider
    // throws, the fields after it keep whatever value they had.
    injectAppPermissionAcceptanceChecker(instance, appPermissionAcceptanceCheckerProvider.get());
    injectAppUpdate(instance, appUpdateProvider.get());
    injectSplashLogo(instance, splashLogoProvider.get());
  }

  // Public and static so the checker can be set from a ready value without a provider; the value
  // is assigned as is.
  public static void injectAppPermissionAcceptanceChecker(SplashActivity instance,
      AppPermissionAcceptanceCheckerContract appPermissionAcceptanceChecker) {
    instance.appPermissionAcceptanceChecker = appPermissionAcceptanceChecker;
  }

  public static void injectAppUpdate(SplashActivity instance, AppUpdateContract appUpdate) {
    instance.appUpdate = appUpdate;
  }

  // Assigns directly, so splashLogo must be non-private and visible in this package; a null value
  // is stored unchanged.
  public static void injectSplashLogo(SplashActivity instance, ISplashLogo splashLogo) {
    instance.splashLogo = splashLogo;
  }
}
