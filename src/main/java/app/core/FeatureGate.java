/*
 * Holds a static enabled flag and two context-based checks; isSupported reports support for any
 * context, and init does nothing with the context it receives.
 */
package app.core;

import android.content.Context;

public class FeatureGate {
    private static boolean enabled;
    public static boolean isEnabled() {
        return enabled;
    }

    public static void init(Context context) {
    }

    public static boolean isSupported(Context context) {
        return true;
    }
}
