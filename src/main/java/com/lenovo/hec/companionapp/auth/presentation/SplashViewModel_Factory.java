/*
 * Builds SplashViewModel instances from a held provider of GetDependentPackageNamesUseCase. Each
 * get() takes one value from that provider and passes it to newInstance, which calls the
 * constructor. create wraps a provider in a new factory, and newInstance can be called directly
 * when a use case is already at hand.
 */
package com.lenovo.hec.companionapp.auth.presentation;

import com.lenovo.hec.companionapp.auth.domain.GetDependentPackageNamesUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SplashViewModel_Factory implements Factory<SplashViewModel> {
  private final Provider<GetDependentPackageNamesUseCase> getDependentPackageNamesUseCaseProvider;

  public SplashViewModel_Factory(
      Provider<GetDependentPackageNamesUseCase> getDependentPackageNamesUseCaseProvider) {
    this.getDependentPackageNamesUseCaseProvider = getDependentPackageNamesUseCaseProvider;
  }

  @Override
  public SplashViewModel get() {
    // Nothing is cached: every call asks the provider again and returns a new view model.
    return newInstance(getDependentPackageNamesUseCaseProvider.get());
  }

  public static SplashViewModel_Factory create(
      Provider<GetDependentPackageNamesUseCase> getDependentPackageNamesUseCaseProvider) {
    return new SplashViewModel_Factory(getDependentPackageNamesUseCaseProvider);
  }

  public static SplashViewModel newInstance(
      GetDependentPackageNamesUseCase getDependentPackageNamesUseCase) {
    return new SplashViewModel(getDependentPackageNamesUseCase);
  }
}
