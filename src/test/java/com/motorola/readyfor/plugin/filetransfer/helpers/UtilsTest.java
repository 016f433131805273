/*
 * Checks the plugin's validation helpers on an incoming transfer. The size check is probed at its
 * exact bound, and the name check with a name already in the cache directory, a new one and an
 * empty one.
 */
package com.motorola.readyfor.plugin.filetransfer.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

import kotlin.Pair;

/** The plugin's checks on an incoming transfer: size limit and file names. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UtilsTest {

    @Test
    public void fiveGigabytesIsTheLimit() {
        // 5 × 1024³ = 5,368,709,120 bytes passes and one byte more fails, so the bound is
        // inclusive.
        assertTrue(Utils.INSTANCE.validateSize(5368709120L));
        assertFalse(Utils.INSTANCE.validateSize(5368709121L));
    }

    @Test
    public void aNameAlreadyTakenIsRefusedAndLeftInPlace() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        File taken = new File(context.getCacheDir(), "taken.txt");
        // createNewFile returns false if the file exists, so the file must not be left over from
        // an earlier run.
        assertTrue(taken.createNewFile());
        Pair<Boolean, String> result = Utils.INSTANCE.validateFilename(context, "taken.txt");
        assertFalse(result.getFirst());
        assertEquals("Invalid file name", result.getSecond());
        // Refusing the name must not delete or replace the existing file.
        assertTrue(taken.exists());
        assertTrue(Utils.INSTANCE.validateFilename(context, "fresh.txt").getFirst());
        // An empty name gets its own message, which differs from the one for a taken name.
        assertEquals("File is not present", Utils.INSTANCE.validateFilename(context, "").getSecond());
    }
}
