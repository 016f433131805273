package motorola.core_services.misc;

import android.view.Display;

/**
 * Stand-in for the vendor desktop-mode query (motorola.core_services.misc.MotoDesktopManager): a
 * display is in desktop mode when it is a public display other than the phone's own screen.
 */
public final class MotoDesktopManager {

    public static boolean isDesktopMode(Display display) {
        return display.getDisplayId() != Display.DEFAULT_DISPLAY
                && (display.getFlags() & Display.FLAG_PRIVATE) == 0;
    }
}
