package motorola.core_services.window;

import android.view.WindowManager;

/**
 * Stand-in for the vendor window manager extension (motorola.core_services.window.MotoWindowManager):
 * the vendor window types map to the nearest platform overlay types.
 */
public final class MotoWindowManager {

    public static final class LayoutParams {
        public static int getConstantInt_TYPE_AOD_DREAM() {
            return WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }

        public static int getConstantInt_TYPE_MOTO_TRUSTED_APPS_OVERLAY() {
            return WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
    }
}
