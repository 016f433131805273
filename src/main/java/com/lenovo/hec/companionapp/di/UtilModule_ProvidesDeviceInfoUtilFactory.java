/*
 * Supplies a DeviceInfoUtil from UtilModule, which takes no inputs. One shared factory, created on
 * the first use of create, serves all callers.
 */
package com.lenovo.hec.companionapp.di;

import com.lenovo.hec.companionapp.utils.DeviceInfoUtil;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class UtilModule_ProvidesDeviceInfoUtilFactory implements Factory<DeviceInfoUtil> {
  @Override
  public DeviceInfoUtil get() {
    return providesDeviceInfoUtil();
  }

  public static UtilModule_ProvidesDeviceInfoUtilFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static DeviceInfoUtil providesDeviceInfoUtil() {
    // Calls the module on every get, and a null result throws NullPointerException.
    return Preconditions.checkNotNullFromProvides(UtilModule.INSTANCE.providesDeviceInfoUtil());
  }

  private static final class InstanceHolder {
    private static final UtilModule_ProvidesDeviceInfoUtilFactory INSTANCE = new UtilModule_ProvidesDeviceInfoUtilFactory();
  }
}
