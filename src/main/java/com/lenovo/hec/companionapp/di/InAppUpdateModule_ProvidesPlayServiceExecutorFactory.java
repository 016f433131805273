/*
 * Supplies an Executor from InAppUpdateModule. The module method needs no inputs, so one shared
 * factory object serves every caller.
 */
package com.lenovo.hec.companionapp.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.concurrent.Executor;

public final class InAppUpdateModule_ProvidesPlayServiceExecutorFactory implements Factory<Executor> {
  @Override
  public Executor get() {
    return providesPlayServiceExecutor();
  }

  public static InAppUpdateModule_ProvidesPlayServiceExecutorFactory create() {
    // InstanceHolder is loaded on first use, so the shared factory is created lazily and only
    // once, guarded by class initialization.
    return InstanceHolder.INSTANCE;
  }

  public static Executor providesPlayServiceExecutor() {
    // Each call asks the module again, and a null result throws NullPointerException.
    return Preconditions.checkNotNullFromProvides(InAppUpdateModule.INSTANCE.providesPlayServiceExecutor());
  }

  private static final class InstanceHolder {
    private static final InAppUpdateModule_ProvidesPlayServiceExecutorFactory INSTANCE = new InAppUpdateModule_ProvidesPlayServiceExecutorFactory();
  }
}
