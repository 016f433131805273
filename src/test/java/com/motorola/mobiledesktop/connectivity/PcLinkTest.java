package com.motorola.mobiledesktop.connectivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonObject;
import com.motorola.mobiledesktop.DesktopUtils;
import com.motorola.mobiledesktop.ReadyForCapabilityManager;
import com.motorola.mobiledesktop.connectivity.bean.RemoteClient;
import com.motorola.mobiledesktop.desktop.settings.SettingsActivity;
import com.motorola.mobiledesktop.service.PairServiceHelper;
import com.motorola.mobiledesktop.service.RdpServiceHelper;
import com.motorola.readyfor.plugin.appstreaming.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.device.entity.PairedDevice;
import app.util.DeviceHelper;

/**
 * A PC asks over GATT for the link, the phone opens the TLS WebSocket to the PC on loopback, messages go both
 * ways, the kept pairing makes the PC trusted in the Room database and Settings, which forgets it again.
 */
@RunWith(RobolectricTestRunner.class)
public class PcLinkTest {
    private static final String PC_ID = LoopbackPc.PC_ID;

    private LoopbackPc pc;
    private Application app;
    private R4ConnectivityManager manager;
    private RemoteClient client;
    private final BlockingQueue<String> heard = new LinkedBlockingQueue<>();

    @Before
    public void linkThePc() throws Exception {
        app = ApplicationProvider.getApplicationContext();
        // A service of the phone (id 100) waits for the link.
        manager = R4ConnectivityManager.getInstance(app);
        BlockingQueue<RemoteClient> linked = new LinkedBlockingQueue<>();
        manager.addListener(100, new R4ConnectivityManager.ConnectivityListener() {
            public void onWSAvailable(RemoteClient client) { linked.add(client); }
            public void onMessage(RemoteClient client, String msg) { heard.add(msg); }
            public void onNotifyUnPair(RemoteClient client) { }
            public void onFailure(RemoteClient client, int statusCode, String message) { }
        });
        pc = LoopbackPc.link(app);
        client = linked.poll(10, TimeUnit.SECONDS);
        assertEquals(100, client.getServiceId());
    }

    @After
    public void tearDown() throws Exception {
        pc.unlink(app);
    }

    @Test
    public void pcLinksExchangesMessagesAndIsTrustedUntilForgotten() throws Exception {
        manager.sendData(client, "{\"ask\":\"ping\"}");
        assertEquals("ping", pc.next(100, 10).get("ask").getAsString());
        pc.send("{\"serviceId\":100,\"data\":{\"answer\":\"pong\"}}");
        assertTrue(heard.poll(10, TimeUnit.SECONDS).contains("pong"));

        // The user keeps the pairing: the key goes to the PC, which confirms it, and the PC is trusted.
        PairServiceHelper.getInstance(app).showKeepPairingActivity(client);
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        Robolectric.buildActivity(KeepPairingActivity.class,
                started("com.motorola.mobiledesktop.action.OPEN_KEEP_PAIRING_VIEW")).setup();
        assertEquals(1, pc.next(0, 10).get("cmd").getAsInt());
        pc.send("{\"serviceId\":0,\"data\":{\"cmd\":1,\"device\":{\"deviceId\":\"PC-REAL\",\"sn\":\"SN1\"}}}");
        for (int i = 0; i < 50 && !DeviceHelper.getInstance().isPairedByDeviceId(app, PC_ID); i++) {
            Thread.sleep(100);
        }
        assertTrue(DeviceHelper.getInstance().isPairedByDeviceId(app, PC_ID));

        // Settings lists the trusted PC; forgetting it tells the PC and drops the key.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListView trusted = settings.findViewById(R.id.trusted_devices_list_view);
        for (int i = 0; i < 50 && trusted.getCount() == 0; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Office PC", ((PairedDevice) trusted.getItemAtPosition(0)).deviceName);
        trusted.performItemClick(null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pc.next(0, 10).get("cmd").getAsInt());
        assertFalse(DeviceHelper.getInstance().isPairedByDeviceId(app, PC_ID));
    }

    /** The PC asks for the phone's desktop; asked every time, the user denies, and the PC is told so (145). */
    @Test
    public void userDeniesThePcsDesktopRequest() throws Exception {
        // The desktop's service helper, a process-wide singleton, reads the setting through this test's application;
        // the capability manager, another, may still have the desktop off for an earlier test's HDMI display.
        ReflectionHelpers.setStaticField(RdpServiceHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(ReadyForCapabilityManager.class, "instance", null);
        ReadyForCapabilityManager.getInstance(app);
        RdpServiceHelper.getInstance(app);
        DesktopUtils.setAskEveryTime(app, true);
        pc.send("{\"serviceId\":1,\"data\":{\"ver\":\"1.0.0\",\"cmd\":1,\"user\":\"u\",\"pass\":\"p\"}}");
        assertEquals(148, pc.next(8, 10).get("errorCode").getAsInt());
        ConnectionConfirmActivity prompt = Robolectric.buildActivity(ConnectionConfirmActivity.class,
                started("com.motorola.mobiledesktop.action.OPEN_CONNECTION_CONFIRM_VIEW")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        prompt.findViewById(R.id.no).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        JsonObject refusal = pc.next(1, 10);
        assertEquals(11, refusal.get("cmd").getAsInt());
        assertEquals(145, refusal.get("errorCode").getAsInt());
    }

    /** A device name longer than the rename field takes is cut to its 248 bytes when the rename dialog opens. */
    @Test
    public void renameDialogOpensWithALongNameCut() {
        String longName = new String(new char[300]).replace('\0', 'a');
        Settings.Global.putString(app.getContentResolver(), "device_name", longName);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.device_name_event).performClick();
        EditText field = ShadowDialog.getLatestDialog().findViewById(R.id.edittext);
        assertEquals(longName.substring(0, 248), field.getText().toString());
    }

    /** The screen the app opened for an action (through the core service, from a worker thread). */
    private Intent started(String action) throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (action.equals(next.getAction())) {
                    return next;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError(action + " not started");
    }
}
