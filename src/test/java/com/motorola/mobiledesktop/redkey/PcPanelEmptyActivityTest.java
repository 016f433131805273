package com.motorola.mobiledesktop.redkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;

/** The red key opens PcPanelEmptyActivity; with overlay permission it hands off to the floating PcPanelService. */
@RunWith(RobolectricTestRunner.class)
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
}
