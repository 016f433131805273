package com.motorola.mobiledesktop;

import android.content.Intent;

/**
 * MobileDesktopApplication as a phone starts it: the system's sticky USB state (cable out), which the USB state
 * machine reads at start, is there before onCreate. Robolectric has no such broadcast of its own.
 */
public class TestMobileDesktopApplication extends MobileDesktopApplication {
    @Override
    public void onCreate() {
        sendStickyBroadcast(new Intent("android.hardware.usb.action.USB_STATE"));
        super.onCreate();
    }
}
