/*
 * Supplies SendPersistParametersUseCase objects to Dagger, each built around an
 * IMessagingRepository that the stored provider returns.
 */
package com.lenovo.hec.companionapp.screenshare.domain;

import com.lenovo.hec.companionapp.messaging.domain.IMessagingRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SendPersistParametersUseCase_Factory implements Factory<SendPersistParametersUseCase> {
  private final Provider<IMessagingRepository> repoProvider;

  public SendPersistParametersUseCase_Factory(Provider<IMessagingRepository> repoProvider) {
    this.repoProvider = repoProvider;
  }

  @Override
  public SendPersistParametersUseCase get() {
    // The messaging repository is looked up on each get, not when the factory is made, and a new
    // use case comes back every time.
    return newInstance(repoProvider.get());
  }

  public static SendPersistParametersUseCase_Factory create(
      Provider<IMessagingRepository> repoProvider) {
    return new SendPersistParametersUseCase_Factory(repoProvider);
  }

  public static SendPersistParametersUseCase newInstance(IMessagingRepository repo) {
    return new SendPersistParametersUseCase(repo);
  }
}
