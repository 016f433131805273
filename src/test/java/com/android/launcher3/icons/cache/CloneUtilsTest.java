/*
 * Checks that CloneUtils.getUserId maps a null handle to this process's user id, and that
 * isCloneAppUserProfile reports false for this process's own user.
 */
package com.android.launcher3.icons.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.os.Process;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CloneUtilsTest {

    @Test
    public void nullHandleIsThisProcessUserAndNoCloneProfileWithoutThePlatformCall() {
        assertEquals(Process.myUserHandle().getIdentifier(), CloneUtils.getUserId(null));
        // the stock platform has no UserHandle.isAppCloneUser: not a clone profile
        assertFalse(CloneUtils.isCloneAppUserProfile(Process.myUserHandle()));
    }
}
