/*
 * Checks that requestCorePermissions starts an activity whose intent carries
 * first_request_permission: true on an activity's first RECORD_AUDIO request, false on the repeat.
 */
package app.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A home screen asks the core app for a permission; the core is told whether it is the first request. */
@RunWith(RobolectricTestRunner.class)
public class PermissionUtilsTest {

    @Test
    public void onlyTheFirstAudioRequestIsMarkedFirst() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        PermissionUtils.requestCorePermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO});
        Intent first = shadowOf(activity).getNextStartedActivity();
        PermissionUtils.requestCorePermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO});
        Intent second = shadowOf(activity).getNextStartedActivity();

        assertTrue(first.getBooleanExtra("first_request_permission", false));
        // The defaults are opposite on the two reads, false then true, so each assertion passes
        // only if the extra is present and holds the expected value.
        assertFalse(second.getBooleanExtra("first_request_permission", true));
    }
}
