package com.motorola.mobiledesktop;

import android.content.Intent;

import java.security.Security;

import org.conscrypt.Conscrypt;

/**
 * MobileDesktopApplication as a phone starts it: the system's sticky USB state (cable out), which the USB state
 * machine reads at start, is there before onCreate. Robolectric has no such broadcast of its own. The phone's
 * platform TLS provider goes by "AndroidOpenSSL"; Robolectric's Conscrypt is added under that name too.
 */
public class TestMobileDesktopApplication extends MobileDesktopApplication {
    @Override
    public void onCreate() {
        Security.addProvider(Conscrypt.newProviderBuilder().setName("AndroidOpenSSL").build());
        sendStickyBroadcast(new Intent("android.hardware.usb.action.USB_STATE"));
        super.onCreate();
    }
}
