/*
 * Builds DeviceRepository instances for Dagger from two providers. get resolves a DeviceAPI and an
 * HECAppSDKAPI on each call and passes them to the constructor, so this class caches no instance.
 * create wraps the providers, and newInstance lets a caller pass the dependencies directly.
 */
package com.lenovo.hec.companionapp.devicelist.data;

import com.lenovo.hec.app.platform.api.DeviceAPI;
import com.lenovo.hec.app.platform.api.HECAppSDKAPI;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DeviceRepository_Factory implements Factory<DeviceRepository> {
  private final Provider<DeviceAPI> deviceAPIProvider;

  private final Provider<HECAppSDKAPI> sdkAPIProvider;

  public DeviceRepository_Factory(Provider<DeviceAPI> deviceAPIProvider,
      Provider<HECAppSDKAPI> sdkAPIProvider) {
    this.deviceAPIProvider = deviceAPIProvider;
    this.sdkAPIProvider = sdkAPIProvider;
  }

  @Override
  public DeviceRepository get() {
    // Each call to get asks both providers again; whether they hand back shared objects depends on
    // their own scoping.
    return newInstance(deviceAPIProvider.get(), sdkAPIProvider.get());
  }

  public static DeviceRepository_Factory create(Provider<DeviceAPI> deviceAPIProvider,
      Provider<HECAppSDKAPI> sdkAPIProvider) {
    return new DeviceRepository_Factory(deviceAPIProvider, sdkAPIProvider);
  }

  public static DeviceRepository newInstance(DeviceAPI deviceAPI, HECAppSDKAPI sdkAPI) {
    return new DeviceRepository(deviceAPI, sdkAPI);
  }
}
