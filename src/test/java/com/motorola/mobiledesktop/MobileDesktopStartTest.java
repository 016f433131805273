/*
 * Starts the mobile desktop application lazily, with native graphics, and checks two parts of its
 * start. The launcher MainActivity must finish after starting another screen; that screen is built
 * from the captured intent, its visible text is printed as an indented tree, and it is saved as a
 * PNG through ScreenCheck. A screen left while the app's executor is still busy must leave the
 * background controller reporting the app hidden. The class-level assumption skips both tests
 * unless the build's test config names the mobile desktop package.
 */
package com.motorola.mobiledesktop;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.motorola.mobiledesktop.desktop.MainActivity;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.util.Scanner;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;

/**
 * The mobile desktop app's start: the Application, then the launcher, which routes to the screen
 * it opens. Prints what that screen shows and writes it to target/mobiledesktop-launcher.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MobileDesktopStartTest {

    @BeforeClass
    public static void onlyWithTheMobileDesktopManifest() throws Exception {
        // A missing resource gives a null stream, which fails the assumption and skips the tests.
        try (InputStream in = MobileDesktopStartTest.class.getResourceAsStream("/com/android/tools/test_config.properties")) {
            // The \A delimiter reads the whole file as one token; the trailing newline makes a
            // longer package, such as one with an extra suffix, fail the match.
            Assume.assumeTrue(in != null && new Scanner(in).useDelimiter("\\A").next().contains("android_custom_package=com.motorola.mobiledesktop\n"));
        }
    }

    @Test
    public void launcherOpensFirstScreen() throws Exception {
        Application app = startApp();
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The launcher starts the screen it routes to and finishes itself, which the next line
        // checks.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertTrue(main.isFinishing());
        // The screen class comes from the captured intent's component name; asSubclass fails if
        // that class is not an Activity.
        Activity screen = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        // Runs work posted during setup so the decor view shows its final text.
        shadowOf(Looper.getMainLooper()).idle();
        View root = screen.getWindow().getDecorView();
        StringBuilder shown = new StringBuilder();
        describe(root, "", shown);
        System.out.println("Launcher " + main.getClass().getSimpleName() + " opened "
                + screen.getClass().getName() + ", which shows:\n" + shown);
        // At least one visible TextView with non-empty text must be on screen.
        assertTrue(shown.length() > 0);

        File png = ScreenCheck.png(root, "mobiledesktop-launcher");
        System.out.println("Screen image: " + png.getAbsolutePath());
    }

    /** A screen opened and left while the app's start-up work still runs: once that work is done, the app is hidden. */
    @Test
    public void screenLeftWhileStartUpWorkRunsLeavesTheAppHidden() throws Exception {
        Application app = startApp();
        // The application's private executor, read by field name.
        ExecutorService executor = ReflectionHelpers.getField(app, "executor");
        CountDownLatch startUpWork = new CountDownLatch(1);
        // This task blocks one of the executor's workers until the latch opens, standing in for
        // start-up work that is still running.
        executor.submit(() -> {
            startUpWork.await();
            return null;
        });
        // A plain Activity is opened and left, through setup, pause and stop, while the blocking
        // task runs.
        Robolectric.buildActivity(Activity.class).setup().pause().stop();
        startUpWork.countDown();
        // Submits an empty task and waits on its Future before the flag is read.
        executor.submit(() -> { }).get();
        assertFalse(ReflectionHelpers.<Boolean>getField(ReflectionHelpers.getField(app, "backgroundController"), "appVisible"));
    }

    private static Application startApp() {
        // As on a phone, the sticky USB state (cable out) is there before the app starts and reads it.
        Context system = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getSystemContext();
        system.sendStickyBroadcast(new Intent("android.hardware.usb.action.USB_STATE"));
        // The app starts; its bind to the core service, which the stand-in from stubs/ answers, waits for the main looper.
        Application app = ApplicationProvider.getApplicationContext();
        FreshCore.serveCore(app);
        return app;
    }

    private static void describe(View view, String indent, StringBuilder out) {
        // INVISIBLE or GONE views are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Each level adds two spaces, so a TextView two levels below the root prints as four
            // spaces, then "TextView: " and its text.
            out.append(indent).append(view.getClass().getSimpleName()).append(": ")
                    .append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), indent + "  ", out);
            }
        }
    }
}
