/*
 * Exposes the CoroutineScope built by ApplicationModule.providesApplicationScope as a Dagger
 * factory. get fetches a DispatcherProvider and delegates to the static method, which forwards to
 * the module's INSTANCE and rejects a null result.
 */
package com.lenovo.hec.companionapp.di;

import com.lenovo.hec.companionapp.coroutines.dispatchers.DispatcherProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineScope;

public final class ApplicationModule_ProvidesApplicationScopeFactory implements Factory<CoroutineScope> {
  private final Provider<DispatcherProvider> dispatcherProvider;

  public ApplicationModule_ProvidesApplicationScopeFactory(
      Provider<DispatcherProvider> dispatcherProvider) {
    this.dispatcherProvider = dispatcherProvider;
  }

  @Override
  public CoroutineScope get() {
    // Nothing is cached here: each call to get asks the module for a scope again, so whether one
    // scope is shared depends on how this factory is scoped where it is used.
    return providesApplicationScope(dispatcherProvider.get());
  }

  public static ApplicationModule_ProvidesApplicationScopeFactory create(
      Provider<DispatcherProvider> dispatcherProvider) {
    return new ApplicationModule_ProvidesApplicationScopeFactory(dispatcherProvider);
  }

  public static CoroutineScope providesApplicationScope(DispatcherProvider dispatcherProvider) {
    // checkNotNullFromProvides throws NullPointerException if the module method returns null, so
    // consumers never receive a null scope.
    return Preconditions.checkNotNullFromProvides(ApplicationModule.INSTANCE.providesApplicationScope(dispatcherProvider));
  }
}
