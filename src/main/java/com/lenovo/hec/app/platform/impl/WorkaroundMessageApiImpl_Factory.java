/*
 * Dagger factory for WorkaroundMessageApiImpl. It is built the same way as the MessageApiImpl
 * factory, taking the concrete HECAppSDKApiImpl from its provider each time get() is called and
 * returning a new instance.
 */
package com.lenovo.hec.app.platform.impl;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class WorkaroundMessageApiImpl_Factory implements Factory<WorkaroundMessageApiImpl> {
  private final Provider<HECAppSDKApiImpl> hecAppSdkApiProvider;

  public WorkaroundMessageApiImpl_Factory(Provider<HECAppSDKApiImpl> hecAppSdkApiProvider) {
    this.hecAppSdkApiProvider = hecAppSdkApiProvider;
  }

  @Override
  public WorkaroundMessageApiImpl get() {
    return newInstance(hecAppSdkApiProvider.get());
  }

  public static WorkaroundMessageApiImpl_Factory create(
      Provider<HECAppSDKApiImpl> hecAppSdkApiProvider) {
    return new WorkaroundMessageApiImpl_Factory(hecAppSdkApiProvider);
  }

  /**
   * Construction path used by get() and by generated components holding the dependency.
   */
  public static WorkaroundMessageApiImpl newInstance(HECAppSDKApiImpl hecAppSdkApi) {
    return new WorkaroundMessageApiImpl(hecAppSdkApi);
  }
}
