/*
 * Reads settings from an optional provider whose Global, Secure and System nested classes are
 * loaded by reflection once at class load. Every accessor checks available first, then looks up
 * and invokes the matching static method on each call. Whenever the provider is missing or the
 * call throws, the int getters fall back to the caller's default, while the Uri and String getters
 * return null.
 */
package app.device.compat;

import android.content.ContentResolver;
import android.net.Uri;

public class MotorolaSettingsHelper {
    /**
     * True when the outer provider class loads, even if a nested class then fails to load; that
     * failure is swallowed and leaves the class fields null.
     */
    public static final boolean available;
    private static Class<?> globalClass;
    private static Class<?> secureClass;
    private static Class<?> systemClass;

    static {
        available = isProviderAvailable();
        if (available) {
            try {
                globalClass = Class.forName("com.motorola.android.provider.MotorolaSettings$Global");
                secureClass = Class.forName("com.motorola.android.provider.MotorolaSettings$Secure");
                systemClass = Class.forName("com.motorola.android.provider.MotorolaSettings$System");
            } catch (Throwable th) {
            }
        }
    }

    private static boolean isProviderAvailable() {
        try {
            Class.forName("com.motorola.android.provider.MotorolaSettings");
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    public static int getSecureInt(ContentResolver cr, String name, int def) {
        if (!available) {
            return def;
        }
        try {
            // A null nested class, a missing method or a null result failing to unbox all throw
            // inside the try, so the caller still gets def.
            return (Integer) secureClass.getMethod("getInt", new Class[]{ContentResolver.class,
                            String.class, Integer.TYPE}).invoke(null, new Object[]{cr, name, Integer.valueOf(def)});
        } catch (Throwable e) {
            return def;
        }
    }

    public static int getSystemInt(ContentResolver cr, String name, int def) {
        if (!available) {
            return def;
        }
        try {
            return (Integer) systemClass.getMethod("getInt", new Class[]{ContentResolver.class,
                            String.class, Integer.TYPE}).invoke(null, new Object[]{cr, name, Integer.valueOf(def)});
        } catch (Throwable e) {
            return def;
        }
    }

    public static int getGlobalInt(ContentResolver cr, String name, int def) {
        if (!available) {
            return def;
        }
        try {
            return (Integer) globalClass.getMethod("getInt", new Class[]{ContentResolver.class,
                            String.class, Integer.TYPE}).invoke(null, new Object[]{cr, name, Integer.valueOf(def)});
        } catch (Throwable e) {
            return def;
        }
    }

    public static Uri getSecureUriFor(String name) {
        if (!available) {
            return null;
        }
        try {
            return (Uri) secureClass.getMethod("getUriFor", new Class[]{String.class}).invoke(null, new Object[]{name});
        } catch (Throwable e) {
            return null;
        }
    }

    public static Uri getSystemUriFor(String name) {
        if (!available) {
            return null;
        }
        try {
            return (Uri) systemClass.getMethod("getUriFor", new Class[]{String.class}).invoke(null, new Object[]{name});
        } catch (Throwable e) {
            return null;
        }
    }

    public static Uri getGlobalUriFor(String name) {
        if (!available) {
            return null;
        }
        try {
            return (Uri) globalClass.getMethod("getUriFor", new Class[]{String.class}).invoke(null, new Object[]{name});
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Unlike the int getters there is no caller default; null covers both an unavailable provider
     * and any failed call.
     */
    public static String getGlobalString(ContentResolver cr, String name) {
        if (!available) {
            return null;
        }
        try {
            return (String) globalClass.getMethod("getString", new Class[]{ContentResolver.class, String.class}).invoke(null, new Object[]{cr, name});
        } catch (Throwable e) {
            return null;
        }
    }
}
