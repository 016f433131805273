/*
 * Writes app log messages to the Android log under one fixed tag, putting the caller's tag in
 * front of each message, and drops any message whose level is switched off. The level switches are
 * computed once, when the class loads. Debuggable or non-production builds turn on DEBUG and
 * above; other builds ask Log.isLoggable about the fixed tag, so a later change to that tag's log
 * property takes effect only after a process restart. The one- and two-letter methods only forward
 * to the named ones.
 */
package app.util;

import android.os.Build;
import android.util.Log;

import app.device.compat.SystemPropertiesHelper;

/**
 * App Log
 */
public class AppLog {
    private static final String TAG = "MotoDesktopLog";

    private static final boolean isDebuggable = Build.IS_DEBUGGABLE;
    /**
     * The property defaults to true, so a device without it is treated as production.
     */
    private static final boolean isProduction = SystemPropertiesHelper.getPropertyBoolean("ro.product.is_production", true);

    private static boolean isLevelEnabled(int level) {
        if (isDebuggable || !isProduction) {
            // VERBOSE ranks below DEBUG, so verbose output stays off even on these builds.
            return level >= Log.DEBUG;
        }
        return Log.isLoggable(TAG, level);
    }

    /**
     * These finals must stay below isDebuggable and isProduction: static initialisers run in
     * textual order, and isLevelEnabled reads both of those fields.
     */
    private static final boolean isVerboseEnabled = isLevelEnabled(Log.VERBOSE);
    private static final boolean isDebugEnabled = isLevelEnabled(Log.DEBUG);
    private static final boolean isInfoEnabled = isLevelEnabled(Log.INFO);
    private static final boolean isWarnEnabled = isLevelEnabled(Log.WARN);
    private static final boolean isErrorEnabled = isLevelEnabled(Log.ERROR);

    public static void error(String tag, String message, Throwable cause) {
        if (isErrorEnabled) {
            Log.e(TAG, formatMessage(tag, message), cause);
        }
    }

    public static void warn(String tag, String message, Throwable cause) {
        if (isWarnEnabled) {
            Log.w(TAG, formatMessage(tag, message), cause);
        }
    }

    public static void info(String tag, String message) {
        if (isInfoEnabled) {
            Log.i(TAG, formatMessage(tag, message));
        }
    }

    public static void verbose(String tag, String message) {
        if (isVerboseEnabled) {
            Log.v(TAG, formatMessage(tag, message));
        }
    }

    public static void warn(String tag, String message) {
        if (isWarnEnabled) {
            Log.w(TAG, formatMessage(tag, message));
        }
    }

    /**
     * wtf shares the ERROR switch; there is no separate switch for it.
     */
    public static void wtf(String tag, String message) {
        if (isErrorEnabled) {
            Log.wtf(TAG, formatMessage(tag, message));
        }
    }

    public static void error(String tag, String message) {
        if (isErrorEnabled) {
            Log.e(TAG, formatMessage(tag, message));
        }
    }

    /**
     * For example, tag "Net" and message "up" give "[ Net ] - up".
     */
    private static String formatMessage(String tag, String message) {
        return "[ " + tag + " ] - " + message;
    }

    /**
     * Reports only the build check, not the per-level switches, so it can be true while VERBOSE is
     * still off.
     */
    public static boolean isLoggingEnabled() {
        return isDebuggable || !isProduction;
    }

    public static void debug(String tag, String message) {
        if (isDebugEnabled) {
            Log.d(TAG, formatMessage(tag, message));
        }
    }

    public static void debug(String tag, String message, Throwable throwable) {
        if (isDebugEnabled) {
            Log.d(TAG, formatMessage(tag, message), throwable);
        }
    }
    public static void d(String tag, String message) {
        debug(tag, message);
    }

    public static void i(String tag, String message) {
        info(tag, message);
    }

    public static void v(String tag, String message) {
        verbose(tag, message);
    }

    public static void w(String tag, String message) {
        warn(tag, message);
    }

    public static void w(String tag, String message, Throwable cause) {
        warn(tag, message, cause);
    }

    public static void e(String tag, String message) {
        error(tag, message);
    }

    public static void e(String tag, String message, Throwable cause) {
        error(tag, message, cause);
    }
}
