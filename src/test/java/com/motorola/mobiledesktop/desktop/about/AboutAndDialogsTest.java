/*
 * Robolectric tests of smaller screens and of the check-in. Each test builds one activity and acts
 * on it with clicks or a granted capture result. It then checks text, a started intent, the loaded
 * URL, a display or a view. The check-in test polls the app's sent broadcasts because they come
 * from another thread. The metrics tests share grantCapture, which answers the pending capture
 * request with a projection binder.
 */
package com.motorola.mobiledesktop.desktop.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.media.projection.IMediaProjection;
import android.os.Binder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Display;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.motorola.mobiledesktop.ShowDialogUseActivity;
import com.motorola.mobiledesktop.dbg.MetricsActivity;
import com.motorola.mobiledesktop.desktop.tutorial.TutorialActivity;
import com.motorola.mobiledesktop.manager.CheckinManager;
import com.motorola.readyfor.plugin.appstreaming.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import app.util.HelpUtils;

import java.time.Duration;
import java.util.ArrayList;

/** Check-in broadcasts, help, open-source and tutorial screens, the small dialogs. */
@RunWith(RobolectricTestRunner.class)
public class AboutAndDialogsTest {
    /**
     * A field initialiser, so each test instance gets the application of its own Robolectric
     * environment.
     */
    private final Application app = ApplicationProvider.getApplicationContext();

    @Test
    public void experienceCheckinNamesTheService() {
        CheckinManager.getInstance(app).sendExperience(3);
        Intent sent = null;
        // Up to 100 polls of 20 ms each, about 2 s. If nothing arrives, sent stays null and the
        // package assertion throws.
        for (int i = 0; i < 100 && sent == null; i++) {
            // a copy: the check-in thread may add to the list meanwhile
            for (Intent intent : new ArrayList<>(shadowOf(app).getBroadcastIntents())) {
                if (intent.hasExtra("rf_experience")) {
                    sent = intent;
                }
            }
            SystemClock.sleep(20);
        }
        assertEquals("com.motorola.motocare", sent.getPackage());
        // sendExperience(3) must put 2 in rf_experience, so the extra is not the number passed in.
        assertEquals(2, sent.getIntExtra("rf_experience", -1));
    }

    @Test
    public void menuOpensOpenSourceLicences() {
        // A plain Activity is enough as the caller, since only the intent HelpUtils starts
        // matters.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        HelpUtils.openOpenSourceLicenses(home);
        Intent next = shadowOf(home).getNextStartedActivity();
        OslActivity osl = Robolectric.buildActivity(OslActivity.class, next).setup().get();
        assertEquals(app.getString(R.string.osl_title), osl.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void helpLoadsTheHelpPage() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        WebView webView = help.findViewById(R.id.webview);
        // Only the prefix is checked, so the rest of the URL may vary.
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("https://help.motorola.com/"));
    }

    @Test
    public void tutorialShowsThePcSteps() {
        Intent intent = new Intent(app, TutorialActivity.class).putExtra("tutorial_type", "pc");
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, intent).setup().get();
        assertEquals(app.getString(R.string.tutorial_pc),
                ((TextView) tutorial.findViewById(R.id.tutorial_steps)).getText().toString());
    }

    /** The debug metrics screen's RTT timer reads the connection's round-trip figures as it ticks. */
    @Test
    public void metricsRttTimerShowsFigures() {
        MetricsActivity metrics = Robolectric.buildActivity(MetricsActivity.class).setup().get();
        metrics.findViewById(R.id.button_timer).performClick();
        // Advances the main looper clock by 100 ms so the timer's posted updates run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        String shown = ((TextView) metrics.findViewById(R.id.text_timer)).getText().toString();
        // Expects a number, then "rtt:" and two numbers split by a slash, for example "12 rtt:
        // 3/5"; the shown text doubles as the failure message.
        assertTrue(shown, shown.trim().matches("\\d+ rtt: \\d+/\\d+"));
    }

    /** Started with the user's consent to capture, the debug mirror gets its virtual display. */
    @Test
    public void metricsMirrorStartMakesItsDisplay() {
        MetricsActivity metrics = Robolectric.buildActivity(MetricsActivity.class).setup().get();
        metrics.findViewById(R.id.button_start).performClick();
        grantCapture(metrics);
        Display[] displays = metrics.getSystemService(DisplayManager.class).getDisplays();
        // The display made last is expected at the end of getDisplays, named after the activity.
        assertEquals("MetricsActivity", displays[displays.length - 1].getName());
    }

    /** Stopped and started again, the debug mirror renders into a mirror view that is on the screen. */
    @Test
    public void metricsMirrorStartedAgainRendersIntoTheShownView() {
        MetricsActivity metrics = Robolectric.buildActivity(MetricsActivity.class).setup().get();
        metrics.findViewById(R.id.button_start).performClick();
        grantCapture(metrics);
        metrics.findViewById(R.id.button_stop).performClick();
        metrics.findViewById(R.id.button_start).performClick();
        grantCapture(metrics);
        ViewGroup mirror = metrics.findViewById(R.id.mirror_display_layout);
        // The first child of the mirror layout must be the very surfaceView the activity holds
        // after the second start.
        assertSame(mirror.getChildAt(0), ReflectionHelpers.getField(metrics, "surfaceView"));
    }

    @Test
    public void dialogShowsTheMessageAndOkCloses() {
        Intent intent = new Intent("com.motorola.mobiledesktop.action.OPEN_ACTIVITY_DIALOG")
                .setClass(app, ShowDialogUseActivity.class).putExtra("message", "PC locked");
        ShowDialogUseActivity dialog = Robolectric.buildActivity(ShowDialogUseActivity.class, intent).setup().get();
        assertEquals("PC locked", ((TextView) dialog.findViewById(R.id.msgString)).getText().toString());
        dialog.findViewById(R.id.okTv).performClick();
        // The OK control must finish the dialog's activity.
        assertTrue(dialog.isFinishing());
    }

    /** The user allows the screen capture that the activity asked for. */
    private static void grantCapture(Activity activity) {
        // The Binder answers queryLocalInterface with a null proxy of IMediaProjection, whose
        // methods return default values, so converting the extra yields a usable object.
        Binder projection = new Binder();
        projection.attachInterface(ReflectionHelpers.createNullProxy(IMediaProjection.class),
                "android.media.projection.IMediaProjection");
        ShadowActivity shadow = shadowOf(activity);
        // The pending result request is answered with RESULT_OK and the binder under the extra key
        // that MediaProjectionManager reads.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", projection));
    }
}
