package com.motorola.mobiledesktop.webcam;

import com.motorola.mobiledesktop.PlainAppStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.motorola.motcameradesktop.IWirelessWebcam;
import com.motorola.motcameradesktop.IWirelessWebcamCommand;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** The camera-desktop app binds the webcam service and receives the PC's camera commands. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WirelessWebCameraServiceTest {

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
        }, "127.0.0.1", "127.0.0.1", 6466, true);
        // The stream starts on the session's own thread and reports to the main looper: it must be up (and the
        // camera app launched) within this test, not in the next one.
        for (int i = 0; i < 500 && !statuses.contains("0:0xffff"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(statuses.toString(), statuses.contains("0:0xffff"));

        assertTrue(manager.isUvcSupport);
        assertEquals("ok {\"ver\":1,\"cmd\":4}", manager.handleCommand("{\"ver\":1,\"cmd\":4}"));
        webcam.sendCommand("{\"cmd\":6,\"state\":1}");
        assertTrue(statuses.toString(), statuses.contains("6:{\"cmd\":6,\"state\":1}"));
        WirelessWebCameraService.stopWebcam();
        assertEquals(1, cancelled.size());
        manager.stopHostService();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
