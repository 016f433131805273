package com.motorola.mobiledesktop.desktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.motorola.mobiledesktop.MotoDesktopCoreFeature;
import com.motorola.mobiledesktop.desktop.pc.PcActivity;
import com.motorola.mobiledesktop.desktop.welcome.WelcomeActivity;
import com.motorola.readyfor.plugin.appstreaming.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.List;

/** A1: the launcher routes a first run to the welcome pages, later runs to a home screen. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MainActivityTest {
    private Application app;

    @Before
    public void startOnAPhone() {
        // As on a phone, the sticky USB state (cable out) and the shared storage are there before the app starts.
        Context system = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getSystemContext();
        system.sendStickyBroadcast(new Intent("android.hardware.usb.action.USB_STATE"));
        ShadowEnvironment.addExternalDir("emulated/0");
        app = ApplicationProvider.getApplicationContext();
    }

    @After
    public void resetDisplaySupport() {
        MotoDesktopCoreFeature.miracastSupported = false;
    }

    private Intent launch() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(main.isFinishing());
        return shadowOf(main).getNextStartedActivity();
    }

    private void notFirstRun() {
        app.getSharedPreferences("mobile_desktop", Context.MODE_PRIVATE).edit()
                .putBoolean("first_time_launch", false).commit();
    }

    @Test
    public void firstRunOpensWelcomeAndReportsTheLaunch() {
        Intent next = launch();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        // The check-in goes out on CheckinManager's own thread.
        Intent checkin = null;
        for (int i = 0; i < 100 && checkin == null; i++) {
            List<Intent> sent = shadowOf(app).getBroadcastIntents();
            for (Intent intent : sent) {
                if (intent.hasExtra("rf_launch")) {
                    checkin = intent;
                }
            }
            SystemClock.sleep(20);
        }
        assertEquals("com.motorola.motocare.trigger.READY_FOR", checkin.getAction());
        assertEquals("com.motorola.motocare", checkin.getPackage());
    }

    @Test
    public void laterRunOpensThePcHomeScreen() {
        notFirstRun();
        Intent next = launch();
        assertEquals(PcFeatureActivity.class.getName(), next.getComponent().getClassName());
        PcFeatureActivity home = Robolectric.buildActivity(PcFeatureActivity.class, next).setup().get();
        assertTrue(home.getDefaultView().isShown());
    }

    @Test
    public void displaySupportOpensThePcAndDisplayHomeScreen() {
        notFirstRun();
        MotoDesktopCoreFeature.miracastSupported = true;
        Intent next = launch();
        assertEquals(PcAndDisplayFeatureActivity.class.getName(), next.getComponent().getClassName());
        PcAndDisplayFeatureActivity home = Robolectric.buildActivity(PcAndDisplayFeatureActivity.class, next).setup().get();
        home.findViewById(R.id.pcGuideTv).performClick();
        Intent tutorial = shadowOf(home).getNextStartedActivity();
        assertEquals("pc", tutorial.getStringExtra("tutorial_type"));
    }

    @Test
    public void pcScreenShowsTheChosenService() {
        Intent intent = new Intent(app, PcActivity.class).putExtra("service_type", 3);
        PcActivity pc = Robolectric.buildActivity(PcActivity.class, intent).setup().get();
        TextView title = pc.findViewById(R.id.title_tv);
        assertEquals(app.getString(R.string.main_service_webcam), title.getText().toString());
    }
}
