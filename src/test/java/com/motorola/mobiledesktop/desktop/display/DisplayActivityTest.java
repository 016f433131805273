package com.motorola.mobiledesktop.desktop.display;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.Display;

import androidx.fragment.app.Fragment;

import com.motorola.mobiledesktop.FreshCore;
import com.motorola.mobiledesktop.MotoDesktopCoreFeature;
import com.motorola.mobiledesktop.ScreenCheck;
import com.motorola.mobiledesktop.manager.ConnectStateManager;
import com.motorola.readyfor.plugin.appstreaming.R;

import display.DisplayFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDisplayManager;

/** The display screen: with no display it shows the cable and wireless lists, with one on the cable its connected screen. */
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
        // without location the wireless list offers to allow it
        ScreenCheck.usable(activity.findViewById(R.id.wireless_title_lyt),
                activity.findViewById(R.id.btn_permission_allow_location));
        ScreenCheck.png(activity, "display");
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
}
