/*
 * Returns a display's type by calling Display.getType through reflection. It returns -1 for a null
 * display, for display id 1 when CLIManagerHelper reports support, and when the reflective call
 * fails.
 */
package app.util;

import android.view.Display;

import app.device.compat.CLIManagerHelper;

public class DisplayUtils {

    public static int getDisplayType(Display display) {
        int type = -1;
        if (display == null) {
            return type;
        }
        if (CLIManagerHelper.isCliSupported() && display.getDisplayId() == 1) {
            return type;
        }
        try {
            type = Integer.parseInt(Class.forName("android.view.Display").getMethod("getType").invoke(display).toString());
        } catch (Exception e) {
            AppLog.warn("DisplayUtils", "getDisplayType error:" + e.toString());
        }
        AppLog.debug("DisplayUtils", "getDisplayType getType:" + type);
        return type;
    }
}
