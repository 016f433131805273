/*
 * Builds GetDependentPackageNamesUseCase objects for Dagger, supplying the Android Context they
 * need from an injected provider.
 */
package com.lenovo.hec.companionapp.auth.domain;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class GetDependentPackageNamesUseCase_Factory implements Factory<GetDependentPackageNamesUseCase> {
  private final Provider<Context> contextProvider;

  public GetDependentPackageNamesUseCase_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public GetDependentPackageNamesUseCase get() {
    // The Context is fetched per call rather than held here, so the factory keeps only the
    // provider and no Context reference between constructions.
    return newInstance(contextProvider.get());
  }

  public static GetDependentPackageNamesUseCase_Factory create(
      Provider<Context> contextProvider) {
    return new GetDependentPackageNamesUseCase_Factory(contextProvider);
  }

  public static GetDependentPackageNamesUseCase newInstance(Context context) {
    return new GetDependentPackageNamesUseCase(context);
  }
}
