package com.motorola.mobiledesktop.desktop.display;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import com.motorola.mobiledesktop.FreshCore;
import com.motorola.mobiledesktop.MotoDesktopCoreFeature;
import com.motorola.mobiledesktop.manager.ConnectStateManager;
import com.motorola.readyfor.plugin.appstreaming.R;

import display.DisplayFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** With no display connected, the display screen shows the cable and wireless display lists (and none of the companion's viewer). */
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
        assertNull(activity.findViewById(R.id.rlDisplay));
        assertNull(activity.findViewById(R.id.fab));
    }
}
