/*
 * Holds shared setting keys and values, reads the pointer-visibility preference, and exposes
 * native getters and setters keyed by integer.
 */
package com.motorola.mobiledesktop;

import android.content.Context;

public class RdpSettingsUtils {
    public static boolean enabled = true;
    public static String preferencesName = "rdpconfig";
    public static String showPointerKey = "show_device_pointer";
    public static boolean pointerVisible = false;
    public static int displayKey = 1;
    public static int messageWhatFirst = 1000;
    public static int messageWhatSecond = 2000;
    public static int messageWhatThird = 2001;
    public static int messageWhatFourth = 2002;
    public static int messageWhatFifth = 2003;
    public static int defaultDisplayId = 1;

    public static boolean isDevicePointerShown(Context context) {
        // Reads the private rdpconfig preferences and returns false when the key was never
        // written.
        return context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE).getBoolean(showPointerKey, false);
    }

    public static native boolean nativeGetBoolean(int key);

    public static native int nativeGetInt(int key);

    /**
     * Keys are int constants such as displayKey, which initServer sets to defaultDisplayId.
     */
    public static native boolean nativeSetInt(int key, int value);
}
