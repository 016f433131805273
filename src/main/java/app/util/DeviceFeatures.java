/*
 * Answers capability questions from the application context. Desktop support means the package
 * manager reports freeform window management, and lite means the ActivityManager flags low RAM.
 * The other checks are combinations of these two or delegate to FeatureGate.
 */
package app.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;

import com.motorola.mobiledesktop.MobileDesktopApplication;

import app.core.FeatureGate;

/**
 * What this device offers: desktop windows need freeform window management; a low-RAM device is a
 * lite product with fewer display modes.
 */
public class DeviceFeatures {

    /**
     * Delegates to FeatureGate with no context.
     */
    public static boolean isFeatureEnabled() {
        return FeatureGate.isEnabled();
    }

    public static boolean isSupported() {
        return FeatureGate.isSupported(MobileDesktopApplication.getAppContext());
    }

    public static boolean isDesktopSupported() {
        return MobileDesktopApplication.getAppContext().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_FREEFORM_WINDOW_MANAGEMENT);
    }

    public static boolean isMirrorOnly() {
        return !isDesktopSupported();
    }

    /**
     * A missing ActivityManager counts as not lite, so the check fails toward full-featured.
     */
    public static boolean isLiteProduct() {
        ActivityManager am = (ActivityManager) MobileDesktopApplication.getAppContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        return am != null && am.isLowRamDevice();
    }

    /**
     * True if either check holds, for example a low-RAM phone that has freeform support.
     */
    public static boolean isDesktopModeUnavailable() {
        return isMirrorOnly() || isLiteProduct();
    }

    /**
     * The same test as isLiteProduct, under the name the display-mode code uses.
     */
    public static boolean hasLimitedDisplayModes() {
        return isLiteProduct();
    }
}
