package com.motorola.mobiledesktop;

import android.app.Application;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

/** The application context the managers read, with the phone's sticky USB state (cable out) they read at start. */
public final class PlainAppStart {
    private PlainAppStart() {
    }

    public static Application start() {
        Application app = ApplicationProvider.getApplicationContext();
        MobileDesktopApplication.initContext(app);
        app.sendStickyBroadcast(new Intent("android.hardware.usb.action.USB_STATE"));
        return app;
    }
}
