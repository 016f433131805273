/*
 * Builds DevicesDialogActivity from an intent naming a package and this process's user, runs it
 * through setup, and drains the main looper. It then checks that the not-found text is visible,
 * that the content list is gone, and that ScreenCheck.usable passes for the text and the cancel
 * button.
 */
package com.motorola.mobiledesktop.desktop.output;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import com.motorola.mobiledesktop.ScreenCheck;
import com.motorola.readyfor.plugin.appstreaming.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Another app asks to stream one of its apps to a PC: with no PC connected, the chooser says so. */
@RunWith(RobolectricTestRunner.class)
public class DevicesDialogActivityTest {

    @Test
    public void withoutConnectedPcTheChooserSaysNoneWasFound() {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), DevicesDialogActivity.class)
                .putExtra("pkg", "com.example.notes").putExtra("user", Process.myUserHandle());
        DevicesDialogActivity activity = Robolectric.buildActivity(DevicesDialogActivity.class, intent).setup().get();
        // Runs whatever setup posted to the main looper, so the visibility checks see the dialog's
        // settled state.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.deviceNotFoundTv).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.contentLv).getVisibility());
        ScreenCheck.usable(activity.findViewById(R.id.deviceNotFoundTv), activity.findViewById(R.id.cancelTv));
    }
}
