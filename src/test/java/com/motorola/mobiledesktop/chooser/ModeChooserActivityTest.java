package com.motorola.mobiledesktop.chooser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.Display;

import com.motorola.controller.ITrackpadService;
import com.motorola.controller.trackpad.TrackpadService;
import com.motorola.mobiledesktop.FreshCore;
import com.motorola.mobiledesktop.ScreenCheck;
import com.motorola.readyfor.plugin.appstreaming.R;
import com.motorola.taskbar.IReadyForTaskbarProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDisplayManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.input.ExternalDisplayHelper;

/**
 * With the phone set to mirror, an HDMI display the core drives gets the chooser notification; its tap opens
 * ModeChooserActivity, and choosing Desktop turns desktop mode on through the core: once the display comes back as
 * a desktop, the desktop starts and the taskbar app is told.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ModeChooserActivityTest {

    @Test
    public void externalDisplayLeadsToChooserWhoseDesktopChoiceSwitchesModeThroughCore() throws Exception {
        Application app = FreshCore.bind(HardwareDisplayManager.class, ExternalDisplayHelper.class,
                DesktopChooserBubbleManager.class, DesktopSplashScreenManager.class);
        Settings.Global.putInt(app.getContentResolver(), "extra_display_mode", 0);
        List<String> taskbar = new CopyOnWriteArrayList<>();
        // The taskbar app hands its proxy to TrackpadService, which starts watching for external displays.
        TrackpadService trackpad = Robolectric.setupService(TrackpadService.class);
        ITrackpadService.Stub.asInterface(trackpad.onBind(new Intent())).setReadyForTaskbarProxy(new IReadyForTaskbarProxy.Stub() {
            @Override public int aidlVersion() { return 1; }
            @Override public void onDisplayModeSelected(String mode, int displayId) { taskbar.add(mode + " " + displayId); }
            @Override public void onModeChooserAnimationStateChanged(String mode, int displayId, boolean end) {}
            @Override public void onModeChooserShowingStateChanged(int displayId, boolean showing) {}
        });
        shadowOf(Looper.getMainLooper()).idle();

        ShadowDisplayManager.addDisplay("");  // display 1: the phone's own cover screen
        int hdmi = ShadowDisplayManager.addDisplay("w960dp-h540dp", Display.TYPE_EXTERNAL);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app.getSystemService(NotificationManager.class)).getNotification("desktop_chooser", 50).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(ModeChooserActivity.class.getName(), chooser.getComponent().getClassName());
        assertEquals(hdmi, chooser.getIntExtra("display_id", -1));

        ModeChooserActivity activity = Robolectric.buildActivity(ModeChooserActivity.class, chooser).setup().get();
        // its close button and each mode show a word or an icon
        ScreenCheck.usable(activity.findViewById(R.id.close), activity.findViewById(R.id.mode_desktop),
                activity.findViewById(R.id.mode_tv), activity.findViewById(R.id.mode_video_chat),
                activity.findViewById(R.id.mode_game), activity.findViewById(R.id.mode_mirror));
        ScreenCheck.png(activity, "mode-chooser");
        activity.findViewById(R.id.mode_desktop).performClick();

        assertEquals(1, Settings.Global.getInt(app.getContentResolver(), "extra_display_mode"));
        assertTrue(activity.isFinishing());

        // The platform switches the monitor: it comes back under a new id, in the mode the core now reports.
        ShadowDisplayManager.removeDisplay(hdmi);
        int desktop = ShadowDisplayManager.addDisplay("w960dp-h540dp", Display.TYPE_EXTERNAL);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(HardwareDisplayManager.getInstance(app).isDesktopMode());
        assertEquals("[normal " + desktop + "]", taskbar.toString());
    }
}
