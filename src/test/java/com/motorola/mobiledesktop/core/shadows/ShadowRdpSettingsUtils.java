/*
 * Robolectric shadow that stands in for the three native settings methods of RdpSettingsUtils.
 * Each method forwards its integer key, and for setInt the value, to the static method of the same
 * name in AndroidServerNative and returns that result unchanged. The shadow keeps no state of its
 * own.
 */
package com.motorola.mobiledesktop.core.shadows;

import com.motorola.mobiledesktop.AndroidServerNative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Hands RdpSettingsUtils' native settings (library "android-server") to {@link AndroidServerNative}. */
@Implements(className = "com.motorola.mobiledesktop.RdpSettingsUtils", isInAndroidSdk = false)
public class ShadowRdpSettingsUtils {

    @Implementation
    protected static boolean nativeGetBoolean(int key) {
        return AndroidServerNative.getBoolean(key);
    }

    @Implementation
    protected static int nativeGetInt(int key) {
        return AndroidServerNative.getInt(key);
    }

    @Implementation
    protected static boolean nativeSetInt(int key, int value) {
        return AndroidServerNative.setInt(key, value);
    }
}
