package com.motorola.mobiledesktop.manager;

import com.motorola.mobiledesktop.PlainAppStart;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.test.core.app.ApplicationProvider;

import com.motorola.mobiledesktop.connectivity.bean.RemoteClient;
import com.motorola.mobiledesktop.service.HotspotServiceHelper;
import com.motorola.mobiledesktop.service.IServiceStatusListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A PC asks to share the phone's connection while other services run: the user confirms or cancels. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TetheringConfirmActivityTest {

    @Test
    public void cancelTellsTheHotspotListenersAndOkStartsSharing() {
        PlainAppStart.start();
        HotspotServiceHelper helper = HotspotServiceHelper.getInstance(ApplicationProvider.getApplicationContext());
        List<String> events = new CopyOnWriteArrayList<>();
        helper.addServiceStatusListener(new IServiceStatusListener() {
            @Override public void onStart(RemoteClient client) { events.add("start " + client.getDeviceId()); }
            @Override public void onStop(RemoteClient client) { }
            @Override public void onConnect(RemoteClient client) { }
            @Override public void onFailure(RemoteClient client, int code, String message) {
                events.add("failure " + client.getDeviceId() + " " + code);
            }
        });
        RemoteClient client = new RemoteClient();
        client.setDeviceId("pc-1");
        client.setSource("1");

        open(client).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        open(client).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // No PC is in reach here, so the start's data request may fail (and be reported) right after.
        assertEquals("failure pc-1 0", events.get(0));
        assertEquals("start pc-1", events.get(1));
    }

    private static AlertDialog open(RemoteClient client) {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), TetheringConfirmActivity.class)
                .putExtra("message", "share?").putExtra("client", client);
        // the activity's own dialog: a listener of an earlier test may have shown another one since
        return ReflectionHelpers.getField(Robolectric.buildActivity(TetheringConfirmActivity.class, intent).setup().get(), "dialog");
    }
}
