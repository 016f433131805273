/*
 * Forwards debug, info, warn and error messages for this package to AppLog with the caller's tag,
 * one level per method.
 */
package fileunion.util;

import app.util.AppLog;

/**
 * Log wrapper of this package; writes through {@link AppLog}.
 */
public class FileUnionLog {

    public static void debug(String tag, String message) {
        AppLog.debug(tag, message);
    }

    public static void info(String tag, String message) {
        AppLog.info(tag, message);
    }

    public static void warn(String tag, String message) {
        AppLog.warn(tag, message);
    }

    public static void error(String tag, String message) {
        AppLog.error(tag, message);
    }

    /**
     * This overload passes the throwable on together with the message.
     */
    public static void error(String tag, String message, Throwable cause) {
        AppLog.error(tag, message, cause);
    }
}
