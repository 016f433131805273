package com.motorola.mobiledesktop.core.shadows;

import android.os.HwBinder;
import android.os.IHwBinder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import motorola.hardware.input.V1_0.MotInputService;

/** The HIDL service manager: the vendor input HAL is the in-process stand-in {@link MotInputService}. */
@Implements(HwBinder.class)
public class ShadowHwBinder {

    @Implementation
    protected static IHwBinder getService(String iface, String serviceName, boolean retry) {
        return MotInputService.lookup(iface);
    }

    @Implementation
    protected static IHwBinder getService(String iface, String serviceName) {
        return MotInputService.lookup(iface);
    }
}
