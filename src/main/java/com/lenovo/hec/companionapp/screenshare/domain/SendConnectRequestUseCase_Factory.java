/*
 * Produces SendConnectRequestUseCase objects for Dagger, passing each one the IMessagingRepository
 * from the held provider.
 */
package com.lenovo.hec.companionapp.screenshare.domain;

import com.lenovo.hec.companionapp.messaging.domain.IMessagingRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SendConnectRequestUseCase_Factory implements Factory<SendConnectRequestUseCase> {
  private final Provider<IMessagingRepository> repoProvider;

  public SendConnectRequestUseCase_Factory(Provider<IMessagingRepository> repoProvider) {
    this.repoProvider = repoProvider;
  }

  @Override
  public SendConnectRequestUseCase get() {
    // Every call resolves the provider and constructs a separate use case, and the factory keeps
    // none of them.
    return newInstance(repoProvider.get());
  }

  public static SendConnectRequestUseCase_Factory create(
      Provider<IMessagingRepository> repoProvider) {
    return new SendConnectRequestUseCase_Factory(repoProvider);
  }

  public static SendConnectRequestUseCase newInstance(IMessagingRepository repo) {
    return new SendConnectRequestUseCase(repo);
  }
}
