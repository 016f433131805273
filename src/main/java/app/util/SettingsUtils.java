/*
 * Reads and writes desktop feature flags and values kept in the global and system settings tables.
 * Reads go through a settings helper with a default for a missing key; writes go through the core
 * manager, not the settings provider directly. Most ready_for flags count as on when the key is
 * missing, while ready_for_connected counts as off. Display modes are stored as
 * "width:height:density" strings.
 */
package app.util;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import app.device.compat.MotorolaSettingsHelper;
import app.rdp.MultiUserManager;
import com.motorola.mobiledesktop.MotoDesktopCoreFeature;
import com.motorola.mobiledesktop.MotoDesktopCoreManager;
import com.motorola.mobiledesktop.core.bean.MotoDisplayMode;

public class SettingsUtils {

    private static final String TAG = "MotoSettingsUtils";

    /**
     * Zero seconds, so getPowerSaveMaxMillis returns 0 when the key is missing.
     */
    public static final int DEFAULT_POWER_SAVE_MAX = 0;

    public static boolean isReadyForAppStream(Context context) {
        return MotorolaSettingsHelper.getGlobalInt(context.getContentResolver(), "ready_for_app_stream", 1) == 1;
    }

    /**
     * Returns the raw value instead of a boolean, so states other than 0 and 1 reach the caller.
     */
    public static int getTrackpadReadyState(Context context) {
        return MotorolaSettingsHelper.getSystemInt(context.getContentResolver(), "ready_for_trackpad", 1);
    }

    public static boolean isReadyForDisplay(Context context) {
        return MotorolaSettingsHelper.getGlobalInt(context.getContentResolver(), "ready_for_display", 1) == 1;
    }

    public static boolean isReadyForFileTransfer(Context context) {
        return MotorolaSettingsHelper.getGlobalInt(context.getContentResolver(), "ready_for_file_transfer", 1) == 1;
    }

    /**
     * The value is stored in seconds; for example, 30 gives 30000 ms.
     */
    public static int getPowerSaveMaxMillis(Context context) {
        return MotorolaSettingsHelper.getGlobalInt(context.getContentResolver(),
                "ready_for_power_save_sec_max",
                DEFAULT_POWER_SAVE_MAX) * 1000;
    }

    public static boolean isReadyForProxy(Context context) {
        return MotorolaSettingsHelper.getGlobalInt(context.getContentResolver(), "ready_for_proxy", 1) == 1;
    }

    public static boolean isReadyForRdp(Context context) {
        return MotorolaSettingsHelper.getGlobalInt(context.getContentResolver(), "ready_for_rdp", 1) == 1;
    }

    /**
     * Defaults to 900 seconds, giving 900000 ms.
     */
    public static int getRdpPowerSaveMillis(Context context) {
        return MotorolaSettingsHelper.getSystemInt(context.getContentResolver(),
                "power_save_sec_rdp",
                900) * 1000;
    }

    public static boolean isReadyForConnected(Context context) {
        // Unlike the other flags, this reads Settings.Global directly with a default of 0, so a
        // missing key means not ready.
        return Settings.Global.getInt(context.getContentResolver(), "ready_for_connected", 0) == 1;
    }

    public static boolean isReadyForWebcam(Context context) {
        return MotorolaSettingsHelper.getGlobalInt(context.getContentResolver(), "ready_for_webcam", 1) == 1;
    }

    /**
     * On lite products, a missing display mode or a mode of 1 is rewritten to 0; any other stored
     * value is kept. Failures are logged and swallowed.
     */
    public static void applyDefaultDisplayMode(Context context) {
        try {
            int displayMode = MotorolaSettingsHelper.getGlobalInt(context.getContentResolver(), "extra_display_mode", 1);
            boolean isLiteProduct = DeviceFeatures.isLiteProduct();
            AppLog.debug(TAG, "setDefaultDisplayMode isLiteProduct:" + isLiteProduct + ", display mode:" + displayMode);
            if (isLiteProduct && displayMode == 1) {
                MotoDesktopCoreManager.getInstance(context).putGlobalInt("extra_display_mode",
                        0);
            }
        } catch (Exception e) {
            AppLog.error(TAG, "setDefaultDisplayMode failed", e);
        }
    }

    /**
     * Inverse of parseDisplayMode; a null mode becomes the empty string, which parseDisplayMode
     * turns back into null.
     */
    public static String toSettingString(MotoDisplayMode displayMode) {
        if (displayMode == null) {
            return "";
        }
        return displayMode.width + ":" + displayMode.height + ":" + displayMode.density;
    }

    /**
     * For example, "1920:1080:2.0" gives width 1920, height 1080 and density 2.0. Null comes back
     * for an empty value, a part count other than three, a part that does not parse, or any part
     * that is zero or negative.
     */
    public static MotoDisplayMode parseDisplayMode(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }

        String[] modes = value.split(":");
        if (modes == null || modes.length != 3) {
            return null;
        }

        String widthValue = modes[0];
        String heightValue = modes[1];
        String densityValue = modes[2];
        try {
            int width = Integer.parseInt(widthValue);
            int height = Integer.parseInt(heightValue);
            float density = Float.parseFloat(densityValue);
            if (width > 0 && height > 0 && density > 0) {
                MotoDisplayMode mode = new MotoDisplayMode(width, height, 0f);
                mode.density = density;
                return mode;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static MotoDisplayMode getRemoteDisplayMode(ContentResolver contentResolver) {
        // Without aidlLevel1Supported, the stored value is not read and null is returned.
        if (MotoDesktopCoreFeature.aidlLevel1Supported) {
            return parseDisplayMode(MotorolaSettingsHelper.getGlobalString(contentResolver, "desktop_resolution_remote"));
        }
        return null;
    }

    public static void setReadyForConnected(Context context, boolean state) {
        MotoDesktopCoreManager.getInstance(context).putSettingValue("ready_for_connected", String.valueOf(state ? 1 : 0));
    }

    public static void setDevicesCount(Context context, int number) {
        // Only the owner account publishes its real count; other accounts write 0.
        boolean isMainUser = MultiUserManager.isInOwnerAccount(context);
        AppLog.debug(TAG, "putWSDeviceCount " + isMainUser);
        if (!isMainUser) {
            number = 0;
        }
        MotoDesktopCoreManager.getInstance(context).putGlobalInt("ready_for_devices_count", number);
    }

    /**
     * Overwrites the whole stored value with the given string.
     */
    public static void setBlackList(Context context, String package_name) {
        MotoDesktopCoreManager.getInstance(context).putGlobalString("ready_for_black_list", package_name);
    }

    public static String getBlackList(Context context) {
        return MotorolaSettingsHelper.getGlobalString(context.getContentResolver(), "ready_for_black_list");
    }

}
