/*
 * Reports whether a user is an app-clone profile by calling UserHandle methods through reflection,
 * caching each answer per user id in one static map shared by all callers.
 */
package com.android.launcher3.icons.cache;

import android.os.Process;
import android.os.UserHandle;
import android.util.SparseBooleanArray;

import com.android.launcher3.util.ReflectUtils;

public class CloneUtils {
    private static final SparseBooleanArray sSparseArray = new SparseBooleanArray();

    public static int getUserId(UserHandle userHandle) {
        // A null handle stands for the calling process's own user.
        if (userHandle == null) {
            userHandle = Process.myUserHandle();
        }

        return (int) ReflectUtils.invokeMethod(userHandle, "getIdentifier", null, null);
    }

    public static boolean isCloneAppUserProfile(UserHandle userHandle) {
        return isCloneAppUserProfile(getUserId(userHandle));
    }

    public static boolean isCloneAppUserProfile(int userId) {
        final int index = sSparseArray.indexOfKey(userId);

        // Only Boolean results are stored, so a cached entry is always a real answer.
        if (index >= 0) {
            return sSparseArray.get(userId);
        }

        final Object obj = ReflectUtils.invokeMethod("android.os.UserHandle", "isAppCloneUser",
                new Class[]{int.class}, new Object[]{userId});
        if (obj instanceof Boolean) {
            final boolean b = (boolean) obj;

            sSparseArray.put(userId, b);

            return b;
        }

        // Other results count as not a clone and stay uncached, so the next call asks again.
        return false;
    }
}
