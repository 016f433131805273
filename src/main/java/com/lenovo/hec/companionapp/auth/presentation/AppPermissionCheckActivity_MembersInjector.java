/*
 * Fills the injectable fields of an AppPermissionCheckActivity. injectMembers() resolves the
 * permission-acceptance checker and the app-update contract from their providers and writes each
 * into the activity through a static setter. The setters assign the fields directly, so those
 * fields cannot be private and must be reachable from this package.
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
public final class AppPermissionCheckActivity_MembersInjector implements MembersInjector<AppPermissionCheckActivity> {
  private final Provider<AppPermissionAcceptanceCheckerContract> appPermissionAcceptanceCheckerProvider;

  private final Provider<AppUpdateContract> appUpdateProvider;

  public AppPermissionCheckActivity_MembersInjector(
      Provider<AppPermissionAcceptanceCheckerContract> appPermissionAcceptanceCheckerProvider,
      Provider<AppUpdateContract> appUpdateProvider) {
    this.appPermissionAcceptanceCheckerProvider = appPermissionAcceptanceCheckerProvider;
    this.appUpdateProvider = appUpdateProvider;
  }

  // Returns the injector through the MembersInjector interface; the providers are only stored
  // here, not resolved.
  public static MembersInjector<AppPermissionCheckActivity> create(
      Provider<AppPermissionAcceptanceCheckerContract> appPermissionAcceptanceCheckerProvider,
      Provider<AppUpdateContract> appUpdateProvider) {
    return new AppPermissionCheckActivity_MembersInjector(appPermissionAcceptanceCheckerProvider, appUpdateProvider);
  }

  @Override
  public void injectMembers(AppPermissionCheckActivity instance) {
    // The checker is set before the update contract. Both are resolved on each call, so injecting
    // the same instance again replaces its fields with fresh provider results.
    injectAppPermissionAcceptanceChecker(instance, appPermissionAcceptanceCheckerProvider.get());
    injectAppUpdate(instance, appUpdateProvider.get());
  }

  // Public and static so one field can be set from a ready value without a provider; the value is
  // assigned as is, null included.
  public static void injectAppPermissionAcceptanceChecker(AppPermissionCheckActivity instance,
      AppPermissionAcceptanceCheckerContract appPermissionAcceptanceChecker) {
    instance.appPermissionAcceptanceChecker = appPermissionAcceptanceChecker;
  }

  // Assigns the update contract field directly, with no check on the value passed.
  public static void injectAppUpdate(AppPermissionCheckActivity instance,
      AppUpdateContract appUpdate) {
    instance.appUpdate = appUpdate;
  }
}
