/*
 * A singleton that decides whether a display counts as an external secondary screen. It combines
 * the platform display type with the core manager's managed-display check and redirect mode.
 * isExternalDisplay requires all three conditions: an external or Wi-Fi type, management by the
 * core manager, and an id that is neither the default display nor 1.
 */
package app.input;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.view.Display;

import com.motorola.mobiledesktop.MotoDesktopCoreManager;

public class ExternalDisplayHelper {
    private final Context context;
    private final DisplayManager displayManager;
    private MotoDesktopCoreManager coreManager;

    private static volatile ExternalDisplayHelper instance;

    private ExternalDisplayHelper(Context context) {
        this.context = context;
        this.displayManager = context.getSystemService(DisplayManager.class);
        this.coreManager = MotoDesktopCoreManager.getInstance(context);
    }

    /**
     * The application context is what gets stored, so the singleton never keeps a caller's
     * activity alive.
     */
    public static ExternalDisplayHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (ExternalDisplayHelper.class) {
                if (instance == null) {
                    instance = new ExternalDisplayHelper(context.getApplicationContext());
                }
            }
        }

        return instance;
    }

    /**
     * Example: ids 0 and 1 give false, and id 2 gives true.
     */
    private boolean isSecondaryDisplay(int displayId) {
        return displayId != Display.DEFAULT_DISPLAY && !isPrimaryMode(displayId);
    }

    /**
     * Compares the core manager's redirect mode for this display with 1; isModeTwo does the same
     * comparison with 2.
     */
    public boolean isModeOne(int displayId) {
        return coreManager.getRedirectMode(displayId) == 1;
    }

    public boolean isModeTwo(int displayId) {
        return coreManager.getRedirectMode(displayId) == 2;
    }

    public boolean isExternalDisplay(Display display) {
        return (display.getType() == Display.TYPE_EXTERNAL || display.getType() == Display.TYPE_WIFI)
                && coreManager.isManagedDisplay(display.getDisplayId())
                && isSecondaryDisplay(display.getDisplayId());
    }

    public boolean isPrimaryMode(int displayId) {
        return displayId == 1;
    }
}
