package com.motorola.mobiledesktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.motorola.mobiledesktop.core.MotoDesktopService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import app.device.compat.MotorolaSettingsHelper;

/**
 * A plain Application replaces the app's own class, so each test wires the core itself.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MotoDesktopCoreManagerTest {

    @Test
    public void bindsTheCoreAndWritesVendorSettingsThroughIt() {
        // One manager per process: Robolectric keeps the app's statics between the tests of a sandbox.
        ReflectionHelpers.setStaticField(MotoDesktopCoreManager.class, "instance", null);
        Application app = ApplicationProvider.getApplicationContext();
        // The phone's sticky USB state (cable out), which the network code reads when the core connects.
        app.sendStickyBroadcast(new Intent("android.hardware.usb.action.USB_STATE"));
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.motorola.mobiledesktop.core", "com.motorola.mobiledesktop.core.MotoDesktopService"),
                Robolectric.setupService(MotoDesktopService.class).onBind(null));

        MotoDesktopCoreManager manager = MotoDesktopCoreManager.getInstance(app);
        // Idling the main looper delivers the service connection to the manager.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(manager.isCoreServiceConnected());
        assertTrue(MotoDesktopCoreFeature.aidlLevel69Supported);
        manager.putInt("ready_for_trackpad", 1);
        // The helper reads the value back with a default of 0, so reading 1 shows the write
        // through the core took effect.
        assertEquals(1, MotorolaSettingsHelper.getSystemInt(app.getContentResolver(), "ready_for_trackpad", 0));
    }

    @Test
    public void audioRecordingStartedThroughTheCoreAlsoStopsThere() throws Exception {
        // bind with no classes resets only the core manager before it is rebuilt here.
        MotoDesktopCoreManager manager = MotoDesktopCoreManager.getInstance(FreshCore.bind());

        manager.startAudioRecording();
        assertTrue(ReflectionHelpers.<Boolean>getField(FreshCore.core, "recording"));
        manager.stopAudioRecording();
        assertFalse(ReflectionHelpers.<Boolean>getField(FreshCore.core, "recording"));
    }

    @Test
    public void onlyAnInterfaceTetheredThroughTheCoreIsReportedTethered() throws Exception {
        // The phone's sticky USB state, which the network code reads when the core connects.
        ApplicationProvider.<Application>getApplicationContext().sendStickyBroadcast(new Intent("android.hardware.usb.action.USB_STATE"));
        MotoDesktopCoreManager manager = MotoDesktopCoreManager.getInstance(FreshCore.bind());

        // The loopback interface is not tethered before the call, so the later true comes from
        // tetherInterface.
        assertFalse(manager.isTetheredInterface("lo"));
        manager.tetherInterface("lo");
        assertTrue(manager.isTetheredInterface("lo"));
    }
}
