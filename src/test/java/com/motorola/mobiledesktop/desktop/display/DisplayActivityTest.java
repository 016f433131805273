package com.motorola.mobiledesktop.desktop.display;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityOptions;
import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.Display;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ApplicationProvider;

import com.motorola.controller.trackpad.TrackpadActivity;
import com.motorola.mobiledesktop.DesktopUtils;
import com.motorola.mobiledesktop.FreshCore;
import com.motorola.mobiledesktop.MotoDesktopCoreFeature;
import com.motorola.mobiledesktop.dongle.DongleUpgradeService;
import com.motorola.mobiledesktop.dongle.LoopbackDongle;
import com.motorola.mobiledesktop.ScreenCheck;
import com.motorola.mobiledesktop.manager.ConnectStateManager;
import com.motorola.readyfor.plugin.appstreaming.R;

import desktop.displayconnected.DisplayConnectedFragment;
import okhttp3.OkHttpClient;
import display.DisplayFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * With no display connected, the display screen shows the cable and wireless display lists (and none
 * of the companion's viewer); a tapped sink connects;
 * a display dongle the phone is connected to is upgraded; with a display on the cable it shows its connected screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DisplayActivityTest {

    @Test
    public void notConnectedShowsDisplayFragmentWithWirelessList() throws Exception {
        // No display attached: the connect state is made anew (an earlier test's HDMI display left it "connected").
        FreshCore.bind(ConnectStateManager.class);
        // A phone whose core and system support Miracast (Robolectric's framework has Wi-Fi Display off).
        MotoDesktopCoreFeature.miracastSupported = true;
        DisplayActivity activity = Robolectric.buildActivity(DisplayActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        Fragment content = activity.getSupportFragmentManager().findFragmentById(R.id.fl_content);
        assertTrue(content instanceof DisplayFragment);
        assertTrue(content.getChildFragmentManager().findFragmentById(R.id.wireless_fragment) != null
                || content.getChildFragmentManager().findFragmentById(R.id.hdmi_fragment) != null);
        assertNull(activity.findViewById(R.id.rlDisplay));
        assertNull(activity.findViewById(R.id.fab));
        // without location the wireless list offers to allow it
        ScreenCheck.usable(activity.findViewById(R.id.wireless_title_lyt),
                activity.findViewById(R.id.btn_permission_allow_location));
        ScreenCheck.png(activity, "display");
    }

    @Test
    public void wirelessListsShowTheSinksAndATapEndsOnTheConnectedScreen() throws Exception {
        // Miracast on before the core binds: the app then hands the core its Wi-Fi display callback.
        MotoDesktopCoreFeature.miracastSupported = true;
        Application app = FreshCore.bind(ConnectStateManager.class);
        DesktopUtils.clearFirstTimeLaunch(app);
        DisplayActivity activity = Robolectric.buildActivity(DisplayActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        Fragment content = activity.getSupportFragmentManager().findFragmentById(R.id.fl_content);
        Fragment wireless = content.getChildFragmentManager().findFragmentById(R.id.wireless_fragment);
        ListView saved = wireless.getView().findViewById(R.id.savedDeviceListView);
        ListView nearby = wireless.getView().findViewById(R.id.deviceListView);
        // the core's two sinks: one the phone remembers, one new
        assertEquals(1, saved.getCount());
        assertEquals(1, nearby.getCount());

        saved.performItemClick(null, 0, 0);
        // the app asks the core from a thread of its own; the sink's screen then shows up as a Wi-Fi display
        for (int i = 0; i < 100 && !(activity.getSupportFragmentManager().findFragmentById(R.id.fl_content)
                instanceof DisplayConnectedFragment); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fl_content) instanceof DisplayConnectedFragment);
    }

    @Test
    public void connectedDongleTakesTheNewerFirmwareTheUserStarts() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        ShadowSystemProperties.override("ro.build.type", "user");
        // Firmware 1.2.0 came down earlier: its record and image are in the app's dongle folder (the firmware
        // server is out of reach here).
        File dir = new File(app.getFilesDir(), "dongle");
        dir.mkdirs();
        byte[] image = "MD-02 firmware 1.2.0".getBytes(StandardCharsets.UTF_8);
        Files.write(new File(dir, "MD-02_1.2.0.bin").toPath(), image);
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(image)));
        saveFirmwareRecord(dir, md5, image.length);

        try (LoopbackDongle dongle = new LoopbackDongle("127.0.0.1", "1.0.0",
                new FileInputStream("stubs/desktop-display/com/motorola/mobiledesktop/dongle/dongle.p12"))) {
            ServiceController<DongleUpgradeService> service = startUpgrade(app);
            service.startCommand(0, 1);
            assertEquals(3, awaitState(app, 3));  // the newer firmware waits for the user
            sendUpgradeAction(app, "start");
            assertEquals(6, awaitState(app, 6));
            assertArrayEquals(image, dongle.getFirmware());
        }
    }

    @Test
    public void cancelWhileTheFirmwareDownloadsReturnsToWaitingForTheStart() throws Exception {
        Application app = userBuildWithFirmwareRecord();
        CountDownLatch downloadHeld = new CountDownLatch(1);
        AtomicInteger lookups = new AtomicInteger();
        try (LoopbackDongle dongle = new LoopbackDongle("127.0.0.1", "1.0.0",
                new FileInputStream("stubs/desktop-display/com/motorola/mobiledesktop/dongle/dongle.p12"))) {
            ServiceController<DongleUpgradeService> service = startUpgrade(app);
            // the firmware server's version check fails at once; the image's download then hangs
            ReflectionHelpers.setField(service.get(), "mHttpClientFirmware", new OkHttpClient.Builder().dns(host -> {
                if (lookups.getAndIncrement() > 0) {
                    try {
                        downloadHeld.await();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
                throw new UnknownHostException(host);
            }).build());
            service.startCommand(0, 1);
            assertEquals(3, awaitState(app, 3));
            sendUpgradeAction(app, "start");
            assertEquals(4, awaitState(app, 4));

            sendUpgradeAction(app, "cancel");
            assertEquals(3, awaitState(app, 3));
        } finally {
            downloadHeld.countDown();
        }
    }

    @Test
    public void dongleAlreadyUpToDateLeavesTheNextDongleToBeChecked() throws Exception {
        Application app = userBuildWithFirmwareRecord();
        ServiceController<DongleUpgradeService> service = startUpgrade(app);
        try (LoopbackDongle upToDate = new LoopbackDongle("127.0.0.1", "1.2.0",
                new FileInputStream("stubs/desktop-display/com/motorola/mobiledesktop/dongle/dongle.p12"))) {
            service.startCommand(0, 1);
            assertEquals(2, awaitState(app, 2));
            // the dongle has the firmware already: the service goes back to waiting for a dongle
            for (int i = 0; i < 500 && ReflectionHelpers.<Boolean>getField(service.get(), "started"); i++) {
                Thread.sleep(20);
            }
        }
        try (LoopbackDongle older = new LoopbackDongle("127.0.0.1", "1.0.0",
                new FileInputStream("stubs/desktop-display/com/motorola/mobiledesktop/dongle/dongle.p12"))) {
            DongleUpgradeService.startDongleUpgrade(app, "127.0.0.1");
            service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
            assertEquals(3, awaitState(app, 3));
        }
    }

    /** A user build whose dongle folder holds firmware 1.2.0's record (with no image beside it). */
    private static Application userBuildWithFirmwareRecord() throws IOException {
        Application app = ApplicationProvider.getApplicationContext();
        ShadowSystemProperties.override("ro.build.type", "user");
        File dir = new File(app.getFilesDir(), "dongle");
        dir.mkdirs();
        saveFirmwareRecord(dir, "0", 1);
        return app;
    }

    /** The user's start or cancel, as the broadcast the service listens for. */
    private static void sendUpgradeAction(Application app, String action) {
        app.sendBroadcast(new Intent("com.motorola.mobiledesktop.action_dongle_upgrade_" + action),
                "com.motorola.mobiledesktop.permission.INTERNAL");
    }

    /** Firmware 1.2.0's record as the upgrade service saves it after a download. */
    private static void saveFirmwareRecord(File dir, String md5, int size) throws IOException {
        Files.write(new File(dir, "MD-02_Firmware.json").toPath(), ("{\"url\":\"https://download.vendor.example/dongle/"
                + "MD-02_1.2.0.bin\",\"md5\":\"" + md5 + "\",\"size\":" + size + ",\"file\":\"MD-02_1.2.0.bin\","
                + "\"version\":\"1.2.0\",\"versionCode\":120}").getBytes(StandardCharsets.UTF_8));
    }

    /** On the Wi-Fi Display connect, the phone starts the upgrade service with the dongle's address. */
    private static ServiceController<DongleUpgradeService> startUpgrade(Application app) {
        DongleUpgradeService.startDongleUpgrade(app, "127.0.0.1");
        ServiceController<DongleUpgradeService> service = Robolectric.buildService(DongleUpgradeService.class,
                shadowOf(app).getNextStartedService()).create();
        // the firmware server is not asked here: its name resolves to nothing, without a look-up leaving the machine
        ReflectionHelpers.setField(service.get(), "mHttpClientFirmware", new OkHttpClient.Builder().dns(host -> {
            throw new UnknownHostException(host);
        }).build());
        return service;
    }

    /** The upgrade state the service last announced, once it is the awaited one or after 10 s. */
    private static int awaitState(Application app, int awaited) throws InterruptedException {
        int state = -1;
        for (int i = 0; i < 500 && state != awaited; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent info = app.registerReceiver(null, new IntentFilter("com.motorola.mobiledesktop.action_dongle_upgrade_info"));
            state = info == null ? -1 : info.getIntExtra("extra_dongle_upgrade_state", -1);
            Thread.sleep(20);
        }
        return state;
    }

    /** A display mode chosen while no display is attached: the cable display plugged in next is connected. */
    @Test
    public void cableDisplayAfterAModeChosenWithNoneAttachedIsConnected() throws Exception {
        Application app = FreshCore.bind(ConnectStateManager.class);
        ConnectStateManager states = ConnectStateManager.getInstance(app);
        states.switchDisplayMode(0);
        ShadowDisplayManager.addDisplay("w960dp-h540dp", Display.TYPE_EXTERNAL);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, states.getConnectType());
    }

    /** A display on the cable: the screen says it is connected by cable, which has nothing to disconnect. */
    @Test
    public void cableDisplayShowsItsConnectedScreen() throws Exception {
        FreshCore.bind(ConnectStateManager.class);
        ShadowDisplayManager.addDisplay("w960dp-h540dp", Display.TYPE_EXTERNAL);
        shadowOf(Looper.getMainLooper()).idle();
        DisplayActivity activity = Robolectric.buildActivity(DisplayActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // its mode and resolution rows open their choices
        ScreenCheck.usable(activity.findViewById(R.id.title_tv), activity.findViewById(R.id.service_desc_hdmi_tv),
                activity.findViewById(R.id.change_ll), activity.findViewById(R.id.ll_change_resolution));
        assertFalse(activity.findViewById(R.id.disconnect).isShown());
        ScreenCheck.png(activity, "display-cable");
    }

    /** The display screen's trackpad entry opens the trackpad on the display it names (the cover screen). */
    @Test
    public void trackpadOpensOnTheDisplayItIsAskedFor() {
        Application app = ApplicationProvider.getApplicationContext();
        int cover = ShadowDisplayManager.addDisplay("");

        DesktopUtils.openTrackPad(app, cover);

        ShadowActivity.IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
        assertEquals(TrackpadActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(cover, ActivityOptions.fromBundle(started.options).getLaunchDisplayId());
    }
}
