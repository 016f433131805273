package com.motorola.mobiledesktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.motorola.mobiledesktop.core.MotoDesktopService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.device.compat.MotorolaSettingsHelper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MotoDesktopCoreManagerTest {

    @Test
    public void bindsTheCoreAndWritesVendorSettingsThroughIt() {
        Application app = ApplicationProvider.getApplicationContext();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.motorola.mobiledesktop.core", "com.motorola.mobiledesktop.core.MotoDesktopService"),
                Robolectric.setupService(MotoDesktopService.class).onBind(null));

        MotoDesktopCoreManager manager = MotoDesktopCoreManager.getInstance(app);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(manager.isCoreServiceConnected());
        assertTrue(MotoDesktopCoreFeature.aidlLevel69Supported);
        manager.putInt("ready_for_trackpad", 1);
        assertEquals(1, MotorolaSettingsHelper.getSecureInt(app.getContentResolver(), "ready_for_trackpad", 0));
    }
}
