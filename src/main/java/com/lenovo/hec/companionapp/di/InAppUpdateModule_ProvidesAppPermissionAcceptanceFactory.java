/*
 * Binds the AppPermissionAcceptanceCheckerContract type to an AppPermissionAcceptanceChecker. get
 * obtains the concrete checker from its provider, and providesAppPermissionAcceptance passes it to
 * InAppUpdateModule, whose return value becomes the injected contract. Code that depends on the
 * contract therefore receives whatever the module returns for that checker. create and the static
 * method allow wiring without a factory instance.
 */
package com.lenovo.hec.companionapp.di;

import com.lenovo.hec.companionapp.permissionacceptance.AppPermissionAcceptanceChecker;
import com.lenovo.hec.companionapp.permissionacceptance.AppPermissionAcceptanceCheckerContract;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class InAppUpdateModule_ProvidesAppPermissionAcceptanceFactory implements Factory<AppPermissionAcceptanceCheckerContract> {
  private final Provider<AppPermissionAcceptanceChecker> appPermissionAcceptanceCheckerProvider;

  public InAppUpdateModule_ProvidesAppPermissionAcceptanceFactory(
      Provider<AppPermissionAcceptanceChecker> appPermissionAcceptanceCheckerProvider) {
    this.appPermissionAcceptanceCheckerProvider = appPermissionAcceptanceCheckerProvider;
  }

  @Override
  public AppPermissionAcceptanceCheckerContract get() {
    // The checker is resolved from the provider on each call; this class keeps no instance of its
    // own.
    return providesAppPermissionAcceptance(appPermissionAcceptanceCheckerProvider.get());
  }

  public static InAppUpdateModule_ProvidesAppPermissionAcceptanceFactory create(
      Provider<AppPermissionAcceptanceChecker> appPermissionAcceptanceCheckerProvider) {
    return new InAppUpdateModule_ProvidesAppPermissionAcceptanceFactory(appPermissionAcceptanceCheckerProvider);
  }

  public static AppPermissionAcceptanceCheckerContract providesAppPermissionAcceptance(
      AppPermissionAcceptanceChecker appPermissionAcceptanceChecker) {
    // Throws NullPointerException when the module returns null.
    return Preconditions.checkNotNullFromProvides(InAppUpdateModule.INSTANCE.providesAppPermissionAcceptance(appPermissionAcceptanceChecker));
  }
}
