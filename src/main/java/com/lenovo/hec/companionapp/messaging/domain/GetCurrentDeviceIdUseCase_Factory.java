/*
 * Builds GetCurrentDeviceIdUseCase objects by constructor injection of an IMessagingRepository,
 * which get() fetches from its provider on every call and passes to newInstance.
 */
package com.lenovo.hec.companionapp.messaging.domain;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GetCurrentDeviceIdUseCase_Factory implements Factory<GetCurrentDeviceIdUseCase> {
  private final Provider<IMessagingRepository> repoProvider;

  public GetCurrentDeviceIdUseCase_Factory(Provider<IMessagingRepository> repoProvider) {
    this.repoProvider = repoProvider;
  }

  @Override
  public GetCurrentDeviceIdUseCase get() {
    return newInstance(repoProvider.get());
  }

  public static GetCurrentDeviceIdUseCase_Factory create(
      Provider<IMessagingRepository> repoProvider) {
    return new GetCurrentDeviceIdUseCase_Factory(repoProvider);
  }

  /**
   * Takes the repository by its interface type, so whichever IMessagingRepository binding is
   * supplied is the one used.
   */
  public static GetCurrentDeviceIdUseCase newInstance(IMessagingRepository repo) {
    return new GetCurrentDeviceIdUseCase(repo);
  }
}
