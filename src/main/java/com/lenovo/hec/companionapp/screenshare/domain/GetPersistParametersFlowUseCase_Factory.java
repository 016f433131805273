/*
 * Builds GetPersistParametersFlowUseCase objects for Dagger, giving each the
 * IPersistParametersRepository returned by the held provider.
 */
package com.lenovo.hec.companionapp.screenshare.domain;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GetPersistParametersFlowUseCase_Factory implements Factory<GetPersistParametersFlowUseCase> {
  private final Provider<IPersistParametersRepository> repoProvider;

  public GetPersistParametersFlowUseCase_Factory(
      Provider<IPersistParametersRepository> repoProvider) {
    this.repoProvider = repoProvider;
  }

  @Override
  public GetPersistParametersFlowUseCase get() {
    // get defers to newInstance after resolving the provider. Injected requests and direct
    // newInstance calls therefore construct the use case the same way.
    return newInstance(repoProvider.get());
  }

  public static GetPersistParametersFlowUseCase_Factory create(
      Provider<IPersistParametersRepository> repoProvider) {
    return new GetPersistParametersFlowUseCase_Factory(repoProvider);
  }

  public static GetPersistParametersFlowUseCase newInstance(IPersistParametersRepository repo) {
    return new GetPersistParametersFlowUseCase(repo);
  }
}
