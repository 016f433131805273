/*
 * Drives ConnectionConfirmActivity with an OPEN_CONNECTION_CONFIRM_VIEW intent that carries a
 * RemoteClient as Gson JSON under "client". The tests check three cases: the prompt's detail text
 * names the PC and tapping no finishes the activity; an unanswered prompt is still open after 19 s
 * of main-looper time but finished by 21 s; and an intent without that extra goes through setup
 * and destroy without throwing.
 */
package com.motorola.mobiledesktop.connectivity;

import com.motorola.mobiledesktop.PlainAppStart;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;


import com.google.gson.Gson;
import com.motorola.mobiledesktop.connectivity.bean.RemoteClient;
import com.motorola.readyfor.plugin.appstreaming.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.remote.RemoteClientRepository;

/** A PC asking to use a service is shown to the user, who answers, or the prompt denies after 20 s. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ConnectionConfirmActivityTest {
    /**
     * Rebuilt by setUp before each test.
     */
    private Intent request;

    @Before
    public void setUp() {
        PlainAppStart.start();
        // No service has posted a client yet: the process-wide repository may hold one from an earlier test in this JVM.
        ReflectionHelpers.<Map<?, ?>>getField(RemoteClientRepository.getInstance(), "liveClients").clear();
        RemoteClient client = new RemoteClient();
        client.setDeviceId("UEMtMDE=");
        client.setDeviceName("Office PC");
        client.setServiceId(1);
        request = new Intent("com.motorola.mobiledesktop.action.OPEN_CONNECTION_CONFIRM_VIEW")
                .putExtra("client", new Gson().toJson(client));
    }

    @Test
    public void promptNamesThePcAndClosesOnAnswer() {
        ConnectionConfirmActivity activity = Robolectric.buildActivity(ConnectionConfirmActivity.class, request).setup().get();
        // Runs work posted during setup, so the detail text is filled in before it is read.
        ShadowLooper.idleMainLooper();
        View prompt = activity.findViewById(R.id.mainView);
        assertTrue(((TextView) prompt.findViewById(R.id.detail)).getText().toString().contains("Office PC"));
        assertFalse(activity.isFinishing());

        prompt.findViewById(R.id.no).performClick();
        // The finish may be posted rather than done inside the click, so the looper runs before
        // the check.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unansweredPromptEndsAfterTwentySeconds() {
        ConnectionConfirmActivity activity = Robolectric.buildActivity(ConnectionConfirmActivity.class, request).setup().get();
        // The 19 s here plus the 2 s below bracket the 20 s timeout: 19 alone must leave the
        // prompt open, and the total of 21 must pass it.
        ShadowLooper.idleMainLooper(19, TimeUnit.SECONDS);
        assertFalse(activity.isFinishing());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void requestWithoutClientOpensAndClosesWithoutCrashing() {
        Intent bare = new Intent("com.motorola.mobiledesktop.action.OPEN_CONNECTION_CONFIRM_VIEW");
        // Nothing is asserted; the test passes if the lifecycle runs without throwing.
        Robolectric.buildActivity(ConnectionConfirmActivity.class, bare).setup().destroy();
    }
}
