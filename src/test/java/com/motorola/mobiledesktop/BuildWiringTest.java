package com.motorola.mobiledesktop;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The build's wiring for the mobile desktop app: its test config, its resource apk and the pinned ids. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BuildWiringTest {

    @Test
    public void readsTheMobileDesktopManifestAndPinnedIds() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("com.motorola.mobiledesktop", context.getPackageName());
        // the hand-written R names fixed ids: aapt gave exactly those names those ids
        int noWifi = com.motorola.readyfor.plugin.filetransfer.R.string.no_wifi;
        assertEquals(0x7f120340, noWifi);
        assertEquals("no_wifi", context.getResources().getResourceEntryName(noWifi));
        assertEquals(noWifi, com.motorola.readyfor.plugin.appstreaming.R.string.no_wifi);
        assertEquals("No Wi-Fi connection", context.getString(noWifi));
    }
}
