package com.motorola.mobiledesktop.scan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.motorola.mobiledesktop.FreshCore;
import com.motorola.mobiledesktop.MotoDesktopCoreFeature;
import com.motorola.mobiledesktop.MotoDesktopCoreManager;
import com.motorola.mobiledesktop.manager.ConnectStateManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The older QR flow: a Wi-Fi display dongle's code makes the core connect that display. */
@RunWith(RobolectricTestRunner.class)
public class BarcodeResultActivityTest {

    @Test
    public void dongleCodeConnectsItsDisplay() throws Exception {
        // No display attached: the connect state is made anew (an earlier test's HDMI display left it "connected").
        Application app = FreshCore.bind(ConnectStateManager.class);
        MotoDesktopCoreManager core = MotoDesktopCoreManager.getInstance(app);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        shadowOf(Looper.getMainLooper()).idle();
        // A phone whose core and system support Miracast (Robolectric's framework has Wi-Fi Display off).
        MotoDesktopCoreFeature.miracastSupported = true;

        Robolectric.buildActivity(BarcodeResultActivity.class,
                new Intent().putExtra("BARCODE_RESULT", "motorolareadyformiracast{\"02:00:00:00:00:02\"}")).setup();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("02:00:00:00:00:02", core.getConnectedWifiDisplay().macAddress);
    }

    @Test
    public void dongleScreenLeavesNoReceiverAfterWifiComesOn() throws Exception {
        Application app = FreshCore.bind(ConnectStateManager.class);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(false);
        MotoDesktopCoreFeature.miracastSupported = true;
        Intent wifiOn = new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED);
        int before = shadowOf(app).getReceiversForIntent(wifiOn).size();

        ActivityController<BarcodeResultActivity> screen = Robolectric.buildActivity(BarcodeResultActivity.class,
                new Intent().putExtra("BARCODE_RESULT", "motorolareadyformiracast{\"02:00:00:00:00:02\"}")).setup();
        // The screen asks for Wi-Fi; the user turns it on.
        wifi.setWifiEnabled(true);
        app.sendBroadcast(wifiOn);
        shadowOf(Looper.getMainLooper()).idle();
        screen.destroy();

        assertEquals(before, shadowOf(app).getReceiversForIntent(wifiOn).size());
    }
}
