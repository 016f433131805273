/*
 * Builds dependency-free AppPermissionAcceptanceChecker objects for Dagger through one shared,
 * stateless factory.
 */
package com.lenovo.hec.companionapp.permissionacceptance;

import dagger.internal.Factory;

public final class AppPermissionAcceptanceChecker_Factory implements Factory<AppPermissionAcceptanceChecker> {
  @Override
  public AppPermissionAcceptanceChecker get() {
    return newInstance();
  }

  public static AppPermissionAcceptanceChecker_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static AppPermissionAcceptanceChecker newInstance() {
    return new AppPermissionAcceptanceChecker();
  }

  /**
   * The holder class delays creating the shared factory until create first reads INSTANCE, and
   * class initialization makes that setup happen once and safely across threads.
   */
  private static final class InstanceHolder {
    private static final AppPermissionAcceptanceChecker_Factory INSTANCE = new AppPermissionAcceptanceChecker_Factory();
  }
}
