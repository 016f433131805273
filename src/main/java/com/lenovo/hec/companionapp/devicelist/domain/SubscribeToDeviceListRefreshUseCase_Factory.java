/*
 * Creates SubscribeToDeviceListRefreshUseCase objects, whose only dependency is a messaging
 * repository. get resolves that repository from the stored provider and builds a new use case on
 * every call, with no caching. create wraps a provider, and newInstance skips providers
 * altogether.
 */
package com.lenovo.hec.companionapp.devicelist.domain;

import com.lenovo.hec.companionapp.messaging.domain.IMessagingRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SubscribeToDeviceListRefreshUseCase_Factory implements Factory<SubscribeToDeviceListRefreshUseCase> {
  private final Provider<IMessagingRepository> messagingRepositoryProvider;

  public SubscribeToDeviceListRefreshUseCase_Factory(
      Provider<IMessagingRepository> messagingRepositoryProvider) {
    this.messagingRepositoryProvider = messagingRepositoryProvider;
  }

  @Override
  public SubscribeToDeviceListRefreshUseCase get() {
    // A new use case is returned on each call, even if the provider hands back the same repository
    // each time.
    return newInstance(messagingRepositoryProvider.get());
  }

  public static SubscribeToDeviceListRefreshUseCase_Factory create(
      Provider<IMessagingRepository> messagingRepositoryProvider) {
    return new SubscribeToDeviceListRefreshUseCase_Factory(messagingRepositoryProvider);
  }

  public static SubscribeToDeviceListRefreshUseCase newInstance(
      IMessagingRepository messagingRepository) {
    return new SubscribeToDeviceListRefreshUseCase(messagingRepository);
  }
}
