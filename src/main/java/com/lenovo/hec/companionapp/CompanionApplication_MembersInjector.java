/*
 * Members injector for CompanionApplication. It fills the field mAppSDKHelper with the value from
 * its provider each time injectMembers runs. The static injectMAppSDKHelper does the plain field
 * assignment, so the field must be visible from this package.
 */
package com.lenovo.hec.companionapp;

import com.syteza.continuity.board.impl.AppSDKHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CompanionApplication_MembersInjector implements MembersInjector<CompanionApplication> {
  private final Provider<AppSDKHelper> mAppSDKHelperProvider;

  public CompanionApplication_MembersInjector(Provider<AppSDKHelper> mAppSDKHelperProvider) {
    this.mAppSDKHelperProvider = mAppSDKHelperProvider;
  }

  public static MembersInjector<CompanionApplication> create(
      Provider<AppSDKHelper> mAppSDKHelperProvider) {
    return new CompanionApplication_MembersInjector(mAppSDKHelperProvider);
  }

  @Override
  public void injectMembers(CompanionApplication instance) {
    // The provider is queried on each call, so repeated injection may assign a different object
    // unless AppSDKHelper is scoped.
    injectMAppSDKHelper(instance, mAppSDKHelperProvider.get());
  }

  public static void injectMAppSDKHelper(CompanionApplication instance, AppSDKHelper mAppSDKHelper) {
    instance.mAppSDKHelper = mAppSDKHelper;
  }
}
