/*
 * Checks how EmptyBardcodeConnectingActivity routes a scanned text given in the "BARCODE_RESULT"
 * extra: a pairing code is passed unchanged to BarcodePairConnectingActivity, and an unrelated
 * text starts nothing; the activity finishes in both cases.
 */
package com.motorola.mobiledesktop.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

/** The text of a scanned QR code is routed to the connecting screen of its service. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EmptyBardcodeConnectingActivityTest {
    /**
     * A pairing code: the "motorolardpconnection" prefix, then JSON whose wsData names service 19,
     * a loopback ip and port 9000.
     */
    private static final String PAIR_QR = "motorolardpconnection{\"version\":\"3.0\",\"wsData\":{\"serviceId\":19,"
            + "\"deviceId\":\"UEMtMDE=\",\"deviceName\":\"Office PC\",\"ip\":\"127.0.0.1\",\"wsPort\":9000}}";

    @Test
    public void pairingCodeOpensPairConnectingScreen() {
        EmptyBardcodeConnectingActivity activity = scan(PAIR_QR).get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BarcodePairConnectingActivity.class.getName(), next.getComponent().getClassName());
        // The forwarded extra must be the whole scanned text, prefix included, not only its JSON
        // part.
        assertEquals(PAIR_QR, next.getStringExtra("BARCODE_RESULT"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void foreignCodeIsDropped() {
        EmptyBardcodeConnectingActivity activity = scan("https://example.com/").get();
        // Null means no activity start was recorded at all.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    /**
     * Runs only create, so routing and finishing must already happen in onCreate.
     */
    private static ActivityController<EmptyBardcodeConnectingActivity> scan(String text) {
        return Robolectric.buildActivity(EmptyBardcodeConnectingActivity.class,
                new Intent().putExtra("BARCODE_RESULT", text)).create();
    }
}
