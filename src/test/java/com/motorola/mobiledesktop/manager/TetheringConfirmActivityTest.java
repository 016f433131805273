package com.motorola.mobiledesktop.manager;

import com.motorola.mobiledesktop.FreshCore;
import com.motorola.mobiledesktop.MotoDesktopCoreManager;
import com.motorola.mobiledesktop.PlainAppStart;
import com.motorola.mobiledesktop.TestMobileDesktopApplication;
import com.motorola.mobiledesktop.core.shadows.ShadowSoftApInterface;
import com.motorola.mobiledesktop.tethering.LinkProperties;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.MacAddress;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonObject;

import com.motorola.mobiledesktop.connectivity.LoopbackPc;
import com.motorola.mobiledesktop.connectivity.R4ConnectivityManager;
import com.motorola.mobiledesktop.connectivity.bean.RemoteClient;
import com.motorola.mobiledesktop.service.HotspotServiceHelper;
import com.motorola.mobiledesktop.service.IServiceStatusListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import tethering.server.DeviceCapabilityManager;
import tethering.server.IpServer;
import tethering.server.TetheringManagerWrapper;

/** A PC asks to share the phone's connection while other services run: the user confirms or cancels; OK starts the hotspot. */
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

    @Test
    @Config(application = TestMobileDesktopApplication.class, shadows = ShadowSoftApInterface.class)
    public void okStartsTheHotspotWithThePcsSettingsAndTellsThePcItIsUp() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        LoopbackPc pc = LoopbackPc.link(app);
        FreshCore.drop(TetheringManager.class);
        FreshCore.drop(HotspotServiceHelper.class);
        HotspotServiceHelper.getInstance(app);
        // the PC announced itself as a peer of type 2, which is told when the hotspot is up
        for (Object r4Client : (List<?>) ReflectionHelpers.getField(R4ConnectivityManager.getInstance(app), "clients")) {
            ReflectionHelpers.setField(r4Client, "type", 2);
        }
        RemoteClient client = R4ConnectivityManager.getInstance(app).getConnectedClient(LoopbackPc.PC_ID);

        open(client).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(0, pc.next(13, 10).get("cmd").getAsInt());
        pc.send("{\"serviceId\":13,\"data\":{\"ver\":\"1.0.0\",\"cmd\":1,\"ssid\":\"OfficePC\",\"pwd\":\"secret123\",\"authType\":1}}");

        assertEquals(7, pc.next(996, 10).get("cmd").getAsInt());
        assertEquals("OfficePC", MotoDesktopCoreManager.getInstance(app).getSoftApConfiguration().getSsid());
        // the PC joins the soft AP with its settings and reaches the phone's socket on the AP's host address (loopback)
        assertTrue(FreshCore.core.joinSoftAp("OfficePC", "secret123", MacAddress.fromString("02:00:00:00:00:01")));
        for (int i = 0; ; i++) {
            try (Socket ignored = new Socket(InetAddress.getLoopbackAddress(), 19527)) {
                break;
            } catch (ConnectException notYet) {
                if (i == 100) throw notYet;
                Thread.sleep(50);
            }
        }
        JsonObject told = null;
        for (int i = 0; i < 20 && (told == null || told.get("cmd").getAsInt() != 2); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            try {
                told = pc.next(13, 1);
            } catch (AssertionError nothingYet) {
                // the phone waits a while for the client to stay before it tells the PC
            }
        }
        assertEquals(2, told.get("cmd").getAsInt());
        pc.send("{\"serviceId\":13,\"data\":{\"ver\":\"1.0.0\",\"cmd\":4}}");
        pc.unlink(app);
    }

    /** A PC asks to share the phone's connection while the phone has no working network: it is told none is there. */
    @Test
    @Config(application = TestMobileDesktopApplication.class)
    public void pcAskingWhileThePhoneHasNoNetworkIsToldItIsUnavailable() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        LoopbackPc pc = LoopbackPc.link(app);
        FreshCore.drop(HotspotServiceHelper.class);
        HotspotServiceHelper.getInstance(app);

        pc.send("{\"serviceId\":13,\"data\":{\"ver\":\"1.0.0\",\"cmd\":1}}");
        JsonObject told = pc.next(13, 10);
        assertEquals(5, told.get("cmd").getAsInt());
        assertEquals(0, told.get("netAvailable").getAsInt());
        pc.unlink(app);
    }

    /** Sharing over USB (local only): the USB interface is tethered through the core while shared and untethered after. */
    @Test
    public void usbInterfaceIsTetheredWhileSharedAndUntetheredWhenSharingEnds() throws Exception {
        MotoDesktopCoreManager manager = MotoDesktopCoreManager.getInstance(FreshCore.bind());
        Set<String> tethered = ReflectionHelpers.getField(FreshCore.core, "tetheredInterfaces");
        List<String> reports = new CopyOnWriteArrayList<>();
        IpServer server = new IpServer("usb0", Looper.getMainLooper(),
                ReflectionHelpers.callConstructor(TetheringManagerWrapper.class, ClassParameter.from(MotoDesktopCoreManager.class, manager)),
                new IpServer.Callback() {
                    @Override public void onStateChanged(IpServer who, int state, int errorCode) { reports.add(state + " " + errorCode); }
                    @Override public void onLinkPropertiesChanged(IpServer who, LinkProperties lp) { }
                    @Override public void onTetheringRestart(boolean intendLocalHotspot) { }
                }, new DeviceCapabilityManager());
        server.start();

        server.sendMessage(101); // tether requested
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tethered.contains("usb0"));
        server.sendMessage(102); // tether unrequested
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(tethered.contains("usb0"));
        // initial, local hotspot, initial again: none with an error
        assertEquals(Arrays.asList("1 0", "2 0", "1 0"), reports);
    }

    private static AlertDialog open(RemoteClient client) {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), TetheringConfirmActivity.class)
                .putExtra("message", "share?").putExtra("client", client);
        // the activity's own dialog: a listener of an earlier test may have shown another one since
        return ReflectionHelpers.getField(Robolectric.buildActivity(TetheringConfirmActivity.class, intent).setup().get(), "dialog");
    }
}
