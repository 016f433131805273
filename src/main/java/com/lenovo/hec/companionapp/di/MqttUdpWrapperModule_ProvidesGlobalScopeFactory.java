/*
 * Supplies a CoroutineScope from MqttUdpWrapperModule. The module method has no dependencies, so a
 * single factory instance, created lazily, is shared.
 */
package com.lenovo.hec.companionapp.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import kotlinx.coroutines.CoroutineScope;

public final class MqttUdpWrapperModule_ProvidesGlobalScopeFactory implements Factory<CoroutineScope> {
  @Override
  public CoroutineScope get() {
    return providesGlobalScope();
  }

  public static MqttUdpWrapperModule_ProvidesGlobalScopeFactory create() {
    // The holder class delays creating the shared factory until create is first called.
    return InstanceHolder.INSTANCE;
  }

  public static CoroutineScope providesGlobalScope() {
    // Whether the scope is shared depends on the module method; this line only rejects null.
    return Preconditions.checkNotNullFromProvides(MqttUdpWrapperModule.INSTANCE.providesGlobalScope());
  }

  private static final class InstanceHolder {
    private static final MqttUdpWrapperModule_ProvidesGlobalScopeFactory INSTANCE = new MqttUdpWrapperModule_ProvidesGlobalScopeFactory();
  }
}
