/*
 * Dagger factory that builds a MessageApiImpl around a HECAppSDKApiImpl. get() pulls the
 * dependency from the provider on every call and always returns a new wrapper object.
 */
package com.lenovo.hec.app.platform.impl;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MessageApiImpl_Factory implements Factory<MessageApiImpl> {
  private final Provider<HECAppSDKApiImpl> hecAppSdkApiProvider;

  public MessageApiImpl_Factory(Provider<HECAppSDKApiImpl> hecAppSdkApiProvider) {
    this.hecAppSdkApiProvider = hecAppSdkApiProvider;
  }

  @Override
  public MessageApiImpl get() {
    return newInstance(hecAppSdkApiProvider.get());
  }

  public static MessageApiImpl_Factory create(
      Provider<HECAppSDKApiImpl> hecAppSdkApiProvider) {
    return new MessageApiImpl_Factory(hecAppSdkApiProvider);
  }

  /**
   * Used by get() and by generated code that already has the dependency in hand.
   */
  public static MessageApiImpl newInstance(HECAppSDKApiImpl hecAppSdkApi) {
    return new MessageApiImpl(hecAppSdkApi);
  }
}
