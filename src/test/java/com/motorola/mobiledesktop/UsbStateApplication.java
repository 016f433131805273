package com.motorola.mobiledesktop;

import android.content.Intent;

/**
 * The app as a phone starts it: the system's sticky USB state broadcast (cable out) is there before
 * MobileDesktopApplication.onCreate, whose network manager reads it at once. Robolectric has none.
 */
public class UsbStateApplication extends MobileDesktopApplication {
    @Override
    public void onCreate() {
        sendStickyBroadcast(new Intent("android.hardware.usb.action.USB_STATE"));
        super.onCreate();
    }
}
