/*
 * Binds TrackpadService in process, hands its binder a proxy stub that records only the nav-guide
 * flag, then asks TrackpadController to show the guide and checks that the stub saw it. Because
 * the binder is local, asInterface returns the service's own object, so every call runs directly
 * on the test thread.
 */
package com.motorola.controller.trackpad;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import com.motorola.controller.ITrackpadProxy;
import com.motorola.controller.ITrackpadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The taskbar app binds TrackpadService, hands it its proxy, and the trackpad then calls back through it. */
@RunWith(RobolectricTestRunner.class)
public class TrackpadServiceTest {

    @Test
    public void boundServiceForwardsTrackpadRequestsToTaskbarProxy() throws Exception {
        TrackpadService service = Robolectric.buildService(TrackpadService.class).create().get();
        ITrackpadService binder = ITrackpadService.Stub.asInterface(service.onBind(new Intent()));
        // A one-element array, so the anonymous stub can write a value the test reads afterwards.
        boolean[] guide = {false};
        binder.setTrackpadProxy(new ITrackpadProxy.Stub() {
            @Override public void requestShowDesktopSplashScreen() {}
            @Override public void requestNavTrackpadGuide(boolean visible) { guide[0] = visible; }
            @Override public void requestBackToHome() {}
            @Override public void onTrackpadStateChanged(boolean shown) {}
            @Override public void handleGesture(int flag) {}
            @Override public int aidlVersion() { return 1; }
        });

        // The controller is fetched on the application context the service runs in and reaches the
        // proxy set just above.
        TrackpadController.getInstance(ApplicationProvider.getApplicationContext()).requestNavGuide(true);

        assertTrue(guide[0]);
        // No external-mode chooser is showing for display id 2 in this setup.
        assertFalse(binder.isExternalModeChooserShowing(2));
    }
}
