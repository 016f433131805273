/*
 * Provides EmitPersistParametersUseCase objects to Dagger by feeding the
 * IPersistParametersRepository from a provider into the use case constructor.
 */
package com.lenovo.hec.companionapp.screenshare.domain;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EmitPersistParametersUseCase_Factory implements Factory<EmitPersistParametersUseCase> {
  private final Provider<IPersistParametersRepository> repoProvider;

  public EmitPersistParametersUseCase_Factory(Provider<IPersistParametersRepository> repoProvider) {
    this.repoProvider = repoProvider;
  }

  @Override
  public EmitPersistParametersUseCase get() {
    // Builds one new use case per call around the repository the provider hands back at that
    // moment.
    return newInstance(repoProvider.get());
  }

  public static EmitPersistParametersUseCase_Factory create(
      Provider<IPersistParametersRepository> repoProvider) {
    return new EmitPersistParametersUseCase_Factory(repoProvider);
  }

  public static EmitPersistParametersUseCase newInstance(IPersistParametersRepository repo) {
    return new EmitPersistParametersUseCase(repo);
  }
}
