/*
 * Wraps the platform SystemProperties getters as static methods, each returning the caller's
 * default when the key is unset.
 */
package app.device.compat;

import android.os.SystemProperties;

public class SystemPropertiesHelper {

    public static String getProperty(String key, String def) {
        return SystemProperties.get(key, def);
    }

    public static int getPropertyInt(String key, int def) {
        return SystemProperties.getInt(key, def);
    }

    public static boolean getPropertyBoolean(String key, boolean def) {
        return SystemProperties.getBoolean(key, def);
    }

}
