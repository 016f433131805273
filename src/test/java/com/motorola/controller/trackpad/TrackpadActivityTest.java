package com.motorola.controller.trackpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;

import com.motorola.mobiledesktop.FreshCore;
import com.motorola.mobiledesktop.core.MotoDesktopService;
import com.motorola.mobiledesktop.manager.ConnectStateManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.util.ReflectionHelpers;

import app.input.ExternalDisplayHelper;

/** With an HDMI display attached, a tap on TrackpadActivity's panel clicks at the desktop's pointer through the core. */
@RunWith(RobolectricTestRunner.class)
public class TrackpadActivityTest {

    private static ActivityController<TrackpadActivity> startOnHdmi() throws Exception {
        Application app = FreshCore.bind(TrackpadController.class, ExternalDisplayHelper.class, ConnectStateManager.class);
        ShadowDisplayManager.addDisplay("");  // display 1: the phone's own cover screen
        // The external display is 960x540 dp; addDisplay returns its id, which launch receives.
        int hdmi = ShadowDisplayManager.addDisplay("w960dp-h540dp", Display.TYPE_EXTERNAL);
        // Idling the main looper delivers the display-added callbacks before the activity starts.
        shadowOf(Looper.getMainLooper()).idle();

        TrackpadActivity.launch(app, hdmi);
        // launch only starts an activity with an intent, so the test takes that intent from the
        // shadow application and builds the activity itself.
        Intent intent = shadowOf(app).getNextStartedActivity();
        // As on a phone, the activity's context is bound to its display, which the overlay reads.
        System.setProperty("robolectric.createActivityContexts", "true");
        // The property is cleared in finally, so later tests in the sandbox build activities
        // without display-bound contexts.
        try {
            return Robolectric.buildActivity(TrackpadActivity.class, intent).setup();
        } finally {
            System.clearProperty("robolectric.createActivityContexts");
        }
    }

    @Test
    public void tapOnPanelClicksAtPointerOnExternalDisplay() throws Exception {
        TrackpadActivity activity = startOnHdmi().get();
        View panel = ReflectionHelpers.getField(activity.overlay, "panelView");
        // injectedEvents is a static list, so events from an earlier test are cleared before this
        // tap.
        MotoDesktopService.injectedEvents.clear();
        long now = SystemClock.uptimeMillis();
        // The touch point 100,100 on the panel does not set where the click lands; the desktop
        // pointer does.
        panel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        panel.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        // Injection happens off the test thread, so this polls up to 100 times, 20 ms apart, until
        // both events are there.
        for (int i = 0; i < 100 && MotoDesktopService.injectedEvents.size() < 2; i++) {
            Thread.sleep(20);
        }

        // No pointer yet: the click lands at the centre of the 960x540 desktop.
        MotionEvent down = (MotionEvent) MotoDesktopService.injectedEvents.get(0);
        MotionEvent up = (MotionEvent) MotoDesktopService.injectedEvents.get(1);
        assertEquals(MotionEvent.ACTION_DOWN, down.getAction());
        assertEquals(MotionEvent.ACTION_UP, up.getAction());
        // Centre of 960x540 is 960 / 2 = 480 and 540 / 2 = 270, with half a pixel of tolerance.
        assertEquals(480f, down.getX(), 0.5f);
        assertEquals(270f, down.getY(), 0.5f);
    }

    @Test
    public void stoppingTheTrackpadEndsTheDiscardedPanelsInputThread() throws Exception {
        ActivityController<TrackpadActivity> controller = startOnHdmi();
        // The panel's handler runs on the panel's input thread, so its looper yields that thread.
        Handler handler = ReflectionHelpers.getField(ReflectionHelpers.getField(controller.get().overlay, "panelView"), "handler");
        Thread inputThread = handler.getLooper().getThread();

        controller.stop();  // removes the overlay window; the next start inflates a new panel
        shadowOf(Looper.getMainLooper()).idle();
        // Waits at most 2 seconds; the assert below fails if the thread is still running after
        // that.
        inputThread.join(2000);

        assertFalse(inputThread.isAlive());
    }
}
