package com.motorola.mobiledesktop.webcam;

import com.motorola.mobiledesktop.FreshCore;
import com.motorola.mobiledesktop.MotoDesktopCoreFeature;
import com.motorola.mobiledesktop.PlainAppStart;
import com.motorola.mobiledesktop.ReadyForCapabilityManager;
import com.motorola.mobiledesktop.TestMobileDesktopApplication;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.ContentObserver;
import android.net.Uri;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.os.IBinder;
import android.os.Looper;
import android.util.Size;

import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.motorola.mobiledesktop.connectivity.LoopbackPc;
import com.motorola.mobiledesktop.service.WebcamServiceHelper;

import com.motorola.motcameradesktop.IWirelessWebcam;
import com.motorola.motcameradesktop.IWirelessWebcamCommand;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * The PC's webcam request streams the phone's camera to it and opens the webcam screen; the camera-desktop app
 * binds the webcam service and receives the PC's camera commands.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WirelessWebCameraServiceTest {

    @Test
    @Config(application = TestMobileDesktopApplication.class)
    public void pcWebcamRequestGetsTheStreamAndOpensTheWebcamScreenUntilThePcLeaves() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        LoopbackPc pc = LoopbackPc.link(app);
        DatagramSocket video = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        // A phone without the camera-desktop app: the stream feeds this app's webcam screen. The webcam helper and
        // manager, which an earlier test may have made on a phone with that app, are made anew.
        WebcamServiceHelper helper = webcamAskedFor(app, pc);
        pc.send("{\"serviceId\":3,\"data\":{\"ver\":\"1\",\"cmd\":1,\"data\":{\"port\":" + video.getLocalPort() + "}}}");

        JsonObject stream = pc.next(3, 20).getAsJsonObject("data");
        assertEquals("srtp://", stream.get("prefix").getAsString());
        assertEquals("127.0.0.1", stream.get("url").getAsString());
        assertEquals(video.getLocalPort(), stream.get("port").getAsInt());
        assertFalse(stream.get("key").getAsString().isEmpty());
        Intent screen = shadowOf(app).getNextStartedActivity();
        assertEquals("com.motorola.mobiledesktop.action.START_WIRELESS_WEBCAM", screen.getAction());
        WebcamActivity activity = Robolectric.buildActivity(WebcamActivity.class, screen).setup().get();
        assertFalse(activity.isFinishing());

        // The PC leaves: the session ends and the screen closes.
        pc.send("{\"serviceId\":3,\"data\":{\"ver\":\"1\",\"cmd\":2}}");
        for (int i = 0; i < 250 && helper.getConnectStatus() != 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(0, helper.getConnectStatus());
        assertFalse(WebcamManager.getInstance(app).isSessionRunning());
        assertTrue(activity.isFinishing());
        video.close();
        pc.unlink(app);
    }

    /** The phone ends the PC's webcam request before the stream is set up: the PC is told the session ended. */
    @Test
    @Config(application = TestMobileDesktopApplication.class)
    public void phoneEndingARequestBeforeTheStreamTellsThePc() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        LoopbackPc pc = LoopbackPc.link(app);
        WebcamServiceHelper helper = webcamAskedFor(app, pc);

        helper.stopHostService(null);
        assertEquals(2, pc.next(3, 20).get("cmd").getAsInt());
        pc.unlink(app);
    }

    @Test
    public void cameraAppReceivesPcCommandsAndReportsItsStatus() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        PlainAppStart.start();
        ShadowSystemProperties.override("ro.product.motcameradesktop", "1");
        ResolveInfo cameraApp = new ResolveInfo();
        cameraApp.activityInfo = new ActivityInfo();
        cameraApp.activityInfo.packageName = "com.motorola.motcameradesktop";
        cameraApp.activityInfo.name = "WebcamActivity";
        cameraApp.isDefault = true;
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                new Intent("com.motorola.motcameradesktop.webcam.action.START_WIRELESS_WEBCAM"), cameraApp);

        IWirelessWebcam webcam = (IWirelessWebcam) Robolectric.buildService(WirelessWebCameraService.class)
                .create().get().onBind(new Intent());
        List<String> cancelled = new ArrayList<>();
        webcam.registerCommand(new IWirelessWebcamCommand.Stub() {
            @Override
            public String onCommand(String command) {
                return "ok " + command;
            }

            @Override
            public void onCancelConnect() {
                cancelled.add("cancel");
            }

            @Override
            public IBinder asBinder() {
                return this;
            }
        });
        List<String> statuses = new ArrayList<>();
        // The app process starts on a phone that has the camera-desktop app: WebcamManager checks for it once, when made.
        WebcamManager manager = hostServiceStarted(context, statuses, 6466, true);

        assertTrue(manager.isUvcSupport);
        assertEquals("ok {\"ver\":1,\"cmd\":4}", manager.handleCommand("{\"ver\":1,\"cmd\":4}"));
        webcam.sendCommand("{\"cmd\":6,\"state\":1}");
        assertTrue(statuses.toString(), statuses.contains("6:{\"cmd\":6,\"state\":1}"));
        WirelessWebCameraService.stopWebcam();
        assertEquals(1, cancelled.size());
        manager.stopHostService();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pcStopBeforeTheWebcamScreenTakesTheStreamStopsTheSession() throws Exception {
        Context context = PlainAppStart.start();
        ShadowSystemProperties.override("ro.product.motcameradesktop", "0");
        List<String> statuses = new ArrayList<>();
        WebcamManager manager = hostServiceStarted(context, statuses, 6467, false);

        // The PC leaves before the webcam screen took the stream: the session is still released and reports it.
        manager.stopHostService();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(statuses.toString(), statuses.contains("1:0xffff"));
    }

    /** The user turns the webcam setting on where the phone's webcam feature is off: no webcam is offered to PCs. */
    @Test
    public void webcamSettingDoesNotOfferTheWebcamWhileTheFeatureIsOff() throws Exception {
        Context context = PlainAppStart.start();
        FreshCore.drop(ReadyForCapabilityManager.class);
        boolean featureEnabled = MotoDesktopCoreFeature.webcamFeatureEnabled;
        MotoDesktopCoreFeature.webcamFeatureEnabled = false;
        try {
            ReadyForCapabilityManager capabilities = ReadyForCapabilityManager.getInstance(context);
            ContentObserver settings = ReflectionHelpers.getField(capabilities, "settingsObserver");
            settings.onChange(false, Uri.parse("content://com.motorola.android.providers.settings/global/ready_for_webcam"));
            assertFalse(capabilities.getCapability(3));
        } finally {
            MotoDesktopCoreFeature.webcamFeatureEnabled = featureEnabled;
        }
    }

    /** With the back camera bound, the PC's switch command is answered with the facing it switches to. */
    @Test
    public void pcSwitchCameraRepliesTheNewFacing() throws Exception {
        assertEquals(1, commandToBoundCamera("{\"ver\":1,\"cmd\":4}").get("facing").getAsInt());
    }

    /** The PC's zoom command is answered with the zoom it sets. */
    @Test
    public void pcZoomRepliesTheNewZoom() throws Exception {
        assertEquals(40, commandToBoundCamera("{\"ver\":1,\"cmd\":9,\"data\":{\"state\":40}}").get("zoom").getAsInt());
    }

    /** The PC's torch command on a camera with a flash is answered with the torch it turns on. */
    @Test
    public void pcTorchRepliesTheNewTorchState() throws Exception {
        assertEquals(1, commandToBoundCamera("{\"ver\":1,\"cmd\":7}").get("torch").getAsInt());
    }

    /** A new WebcamManager starts its host service; statuses collects what it reports, and its stream is up on return. */
    private static WebcamManager hostServiceStarted(Context context, List<String> statuses, int port, boolean usb)
            throws InterruptedException {
        ReflectionHelpers.setStaticField(WebcamManager.class, "instance", null);
        WebcamManager manager = WebcamManager.getInstance(context);
        manager.startHostService(new WebcamManager.CallbackListener() {
            @Override
            public void onMessage(int messageType, int port, String name, String tag) {
                statuses.add(messageType + ":" + tag);
            }

            @Override
            public void onError(int error, String message) {
            }
        }, "127.0.0.1", "127.0.0.1", port, usb);
        // The stream starts on the session's own thread and reports to the main looper: it must be up (and the
        // camera app launched) within this test, not in the next one.
        for (int i = 0; i < 500 && !statuses.contains("0:0xffff"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(statuses.toString(), statuses.contains("0:0xffff"));
        return manager;
    }

    /** On a phone without the camera-desktop app, with a new webcam helper and manager, the PC asks for the webcam. */
    private static WebcamServiceHelper webcamAskedFor(Application app, LoopbackPc pc) throws Exception {
        ShadowSystemProperties.override("ro.product.motcameradesktop", "0");
        FreshCore.drop(WebcamManager.class);
        FreshCore.drop(WebcamServiceHelper.class);
        WebcamServiceHelper helper = WebcamServiceHelper.getInstance(app);
        pc.send("{\"serviceId\":3,\"data\":{\"ver\":\"1\",\"cmd\":0,\"data\":{\"heartbeat\":0}}}");
        assertEquals(0, pc.next(3, 20).get("cmd").getAsInt());  // the phone's handshake
        return helper;
    }

    /** The webcam screen binds the back camera; a PC command reaches it on its own thread, as from the session. */
    private static JsonObject commandToBoundCamera(String command) throws Exception {
        Application app = PlainAppStart.start();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ShadowSystemProperties.override("ro.product.motcameradesktop", "0");
        FreshCore.drop(WebcamManager.class);
        addCamera(app, "0", CameraMetadata.LENS_FACING_BACK);
        addCamera(app, "1", CameraMetadata.LENS_FACING_FRONT);
        ActivityController<WebcamActivity> screen = Robolectric.buildActivity(WebcamActivity.class).setup();
        WebcamViewModel camera = ReflectionHelpers.getField(screen.get(), "viewModel");
        for (int i = 0; i < 250 && !camera.isCameraReady(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(camera.isCameraReady());
        String[] reply = new String[1];
        Thread session = new Thread(() -> reply[0] = WebcamManager.getInstance(app).handleCommand(command));
        session.start();
        session.join();
        screen.pause().stop().destroy();
        return JsonParser.parseString(reply[0]).getAsJsonObject().getAsJsonObject("data");
    }

    private static void addCamera(Context context, String id, int facing) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = Shadow.extract(characteristics);
        shadow.set(CameraCharacteristics.LENS_FACING, facing);
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        shadow.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadow.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(ImageFormat.PRIVATE, new Size(320, 240)).build());
        shadowOf((CameraManager) context.getSystemService(Context.CAMERA_SERVICE)).addCamera(id, characteristics);
    }
}
