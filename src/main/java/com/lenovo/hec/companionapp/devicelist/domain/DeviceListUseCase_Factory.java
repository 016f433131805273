/*
 * Supplies DeviceListUseCase objects to Dagger from a device repository and a messaging
 * repository, both held as providers. get pulls fresh values from the two providers and builds a
 * new use case on every call. create is the static entry point for wiring, and newInstance builds
 * a use case from values already at hand.
 */
package com.lenovo.hec.companionapp.devicelist.domain;

import com.lenovo.hec.companionapp.messaging.domain.IMessagingRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DeviceListUseCase_Factory implements Factory<DeviceListUseCase> {
  private final Provider<IDeviceRepository> deviceRepositoryProvider;

  private final Provider<IMessagingRepository> messagingRepositoryProvider;

  public DeviceListUseCase_Factory(Provider<IDeviceRepository> deviceRepositoryProvider,
      Provider<IMessagingRepository> messagingRepositoryProvider) {
    this.deviceRepositoryProvider = deviceRepositoryProvider;
    this.messagingRepositoryProvider = messagingRepositoryProvider;
  }

  @Override
  public DeviceListUseCase get() {
    // The device repository is resolved before the messaging repository, in the same order as the
    // constructor's arguments.
    return newInstance(deviceRepositoryProvider.get(), messagingRepositoryProvider.get());
  }

  public static DeviceListUseCase_Factory create(
      Provider<IDeviceRepository> deviceRepositoryProvider,
      Provider<IMessagingRepository> messagingRepositoryProvider) {
    return new DeviceListUseCase_Factory(deviceRepositoryProvider, messagingRepositoryProvider);
  }

  public static DeviceListUseCase newInstance(IDeviceRepository deviceRepository,
      IMessagingRepository messagingRepository) {
    // No null checks are made here; whatever the caller passes goes straight into the constructor.
    return new DeviceListUseCase(deviceRepository, messagingRepository);
  }
}
