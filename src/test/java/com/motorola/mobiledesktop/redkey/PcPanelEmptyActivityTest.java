package com.motorola.mobiledesktop.redkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import androidx.test.core.app.ApplicationProvider;

import com.motorola.mobiledesktop.ScreenCheck;
import com.motorola.readyfor.plugin.appstreaming.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;

/** The red key opens PcPanelEmptyActivity; with overlay permission it hands off to the floating PcPanelService. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PcPanelEmptyActivityTest {

    @Test
    public void redKeyStartsPanelServiceWhenOverlayIsAllowed() {
        Application app = ApplicationProvider.getApplicationContext();
        app.getSharedPreferences("mobile_desktop", Context.MODE_PRIVATE).edit()
                .putBoolean("first_time_launch", false).commit();
        ShadowSettings.setCanDrawOverlays(true);

        // The system starts the activity on a display; Robolectric gives it a display context only when asked.
        System.setProperty("robolectric.createActivityContexts", "true");
        ActivityController<PcPanelEmptyActivity> controller;
        try {
            controller = Robolectric.buildActivity(PcPanelEmptyActivity.class).setup();
        } finally {
            System.clearProperty("robolectric.createActivityContexts");
        }

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(PcPanelService.class.getName(), started.getComponent().getClassName());
        assertTrue(controller.get().isFinishing());
    }

    /** The panel's settings list each feature as a row to tap, and offer to send the app's link to a PC. */
    @Test
    public void panelSettingsShowEachFeatureAndTheSendLinkCard() throws Exception {
        PcPanelSettingsActivity settings = Robolectric.buildActivity(PcPanelSettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = settings.findViewById(R.id.itemRv);
        ScreenCheck.usable(rows.getChildAt(0), settings.findViewById(R.id.near_share_action),
                settings.findViewById(R.id.hideSendLinkToPcFl));
        ScreenCheck.titled(settings.findViewById(R.id.customAppbar), settings.getString(R.string.app_name));
        ScreenCheck.png(settings, "pc-panel-settings");
    }
}
