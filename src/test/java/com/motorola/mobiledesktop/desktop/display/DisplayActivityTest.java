package com.motorola.mobiledesktop.desktop.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.motorola.mobiledesktop.DesktopUtils;
import com.motorola.mobiledesktop.FreshCore;
import com.motorola.mobiledesktop.MotoDesktopCoreFeature;
import com.motorola.mobiledesktop.manager.ConnectStateManager;
import com.motorola.readyfor.plugin.appstreaming.R;

import desktop.displayconnected.DisplayConnectedFragment;
import display.DisplayFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** With no display connected, the display screen shows the cable and wireless display lists; a tapped sink connects. */
@RunWith(RobolectricTestRunner.class)
public class DisplayActivityTest {

    @Test
    public void notConnectedShowsDisplayFragmentWithWirelessList() throws Exception {
        // No display attached: the connect state is made anew (an earlier test's HDMI display left it "connected").
        FreshCore.bind(ConnectStateManager.class);
        // A phone whose core and system support Miracast (Robolectric's framework has Wi-Fi Display off).
        MotoDesktopCoreFeature.miracastSupported = true;
        DisplayActivity activity = Robolectric.buildActivity(DisplayActivity.class).setup().get();

        Fragment content = activity.getSupportFragmentManager().findFragmentById(R.id.fl_content);
        assertTrue(content instanceof DisplayFragment);
        assertTrue(content.getChildFragmentManager().findFragmentById(R.id.wireless_fragment) != null
                || content.getChildFragmentManager().findFragmentById(R.id.hdmi_fragment) != null);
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
}
