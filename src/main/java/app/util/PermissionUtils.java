/*
 * Checks and requests runtime permissions, both for this app and for the separate core package
 * named in its string literals. Local checks go through ContextCompat.checkSelfPermission, while
 * core checks ask PackageManager whether that other package holds the permission. Requests for the
 * core package map a permission to a type number and try a generic permission activity first,
 * falling back to a per-type action. The DesktopUtils first-request state is read before launching
 * and reset only after a launch works. The settings helpers open the system app-details page for
 * either package.
 */
package app.util;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import app.core.FeatureGate;

import com.motorola.mobiledesktop.DesktopUtils;
import com.motorola.mobiledesktop.MotoDesktopCoreManager;

public class PermissionUtils {

    public static boolean hasOverlayPermission(Context context) {
        // Reads this app's own grant through isPermissionGranted, so a null context yields true
        // here as well.
        boolean result = isPermissionGranted(context, "com.motorola.permission.MANAGE_TYPE_MOTO_TRUSTED_APPS_OVERLAY");
        AppLog.debug("PermissionUtils", "hasMotoTrustedAppsOverlayPermission : " + result);
        return result;
    }


    public static boolean hasBluetoothConnectPermission(Context context) {
        if (context == null) {
            return true;
        }
        final String bluePermission = "android.permission.BLUETOOTH_CONNECT";
        return context.getPackageManager().checkPermission(bluePermission, "com.motorola.mobiledesktop.core") == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasFineLocationPermission(Context context) {
        if (context == null) {
            return true;
        }
        final String permissionStr = "android.permission.ACCESS_FINE_LOCATION";
        return context.getPackageManager().checkPermission(permissionStr, "com.motorola.mobiledesktop.core") == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasCorePermission(Context context, String[] permissions) {
        // When the FeatureGate is enabled no check is made and the result is always true.
        if (FeatureGate.isEnabled()) {
            return true;
        }
        // Only the first array element is checked, so the array needs at least one entry or this
        // throws ArrayIndexOutOfBoundsException.
        return context.getPackageManager().checkPermission(permissions[0], "com.motorola.mobiledesktop.core") == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestCorePermissions(Context context, String[] permissions) {
        // Only permissions[0] is used: audio maps to type 0, Bluetooth to 1, fine location to 2,
        // and any other permission starts nothing.
        final String permission = permissions[0];
        if (permission.equals(Manifest.permission.RECORD_AUDIO)) {
            startPermissionRequest(context, 0,
                    "com.motorola.mobiledesktop.action.REQUEST_AUDIO_PERMISSION");
        } else if (permission.equals(Manifest.permission.BLUETOOTH_CONNECT)) {
            startPermissionRequest(context, 1,
                    "com.motorola.mobiledesktop.action.REQUEST_BLUETOOTH_PERMISSION");
        } else if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
            startPermissionRequest(context, 2,
                    "com.motorola.mobiledesktop.action.REQUEST_LOCATION_PERMISSION");
        }
    }

    public static boolean isPermissionGranted(Context context, String permission) {
        // A null context is logged as an error and counted as granted.
        if (context == null) {
            AppLog.error("PermissionUtils", "context is null, temporary return true !!!");
            return true;
        }
        int perm = ContextCompat.checkSelfPermission(context, permission);
        if (perm != PackageManager.PERMISSION_GRANTED) {
            AppLog.debug("PermissionUtils", "p:" + permission + " result:" + false);
            return false;
        }
        return true;
    }

    public static void requestPermissionFromCore(Context context, String permission) {
        MotoDesktopCoreManager.getInstance(context).requestPermission(permission);
    }

    private static void startPermissionRequest(Context context, int type, String action) {
        AppLog.debug("PermissionUtils", "requestCorePermission type:" + type + ", permission:" + action);
        try {
            Intent request = new Intent("com.motorola.mobiledesktop.core.action.REQUEST_PERMISSION");
            // Stays false for a type outside 0 to 2, though requestCorePermissions only passes
            // those three.
            boolean firstRequest = false;
            if (type == 0) {
                firstRequest = DesktopUtils.isFirstRequestAudioPermission(context);
            } else if (type == 1) {
                firstRequest = DesktopUtils.isFirstRequestBluetoothPermission(context);
            } else if (type == 2) {
                firstRequest = DesktopUtils.isFirstRequestLocationPermission(context);
            }

            // These extras only travel with the generic request; the fallback intent below carries
            // none of them.
            request.putExtra("first_request_permission", firstRequest);
            request.putExtra("request_from_main", true);
            request.putExtra("permission_type", type);
            context.startActivity(request);
            AppLog.debug("PermissionUtils", "requestCorePermission startActivity");
            // Reached only after startActivity returned, so a failed launch leaves the
            // first-request state untouched for the next try.
            if (type == 0) {
                DesktopUtils.resetFirstRequestAudio(context);
            } else if (type == 1) {
                DesktopUtils.resetFirstRequestBluetooth(context);
            } else if (type == 2) {
                DesktopUtils.resetFirstRequestLocation(context);
            }
        } catch (ActivityNotFoundException e) {
            try {
                // Fallback when no activity handles the generic action: the type-specific action
                // is sent with no extras, and if that also has no handler the failure is only
                // logged and nothing is reset.
                Intent actionIntent = new Intent(action);
                context.startActivity(actionIntent);
                if (type == 0) {
                    DesktopUtils.resetFirstRequestAudio(context);
                } else if (type == 1) {
                    DesktopUtils.resetFirstRequestBluetooth(context);
                } else if (type == 2) {
                    DesktopUtils.resetFirstRequestLocation(context);
                }
            } catch (ActivityNotFoundException e1) {
                AppLog.warn("PermissionUtils", "request " + action, e1);
            }
        }
    }

    public static boolean hasPermissions(Context context, String[] permissions, boolean core) {
        boolean result = false;

        // In core mode the decision rests on hasCorePermission, so only permissions[0] counts.
        if (core) {
            result = hasCorePermission(context, permissions);
        } else {
            //request local permission
            boolean need = false;
            // Stops at the first missing permission; e.g. [A, B] with B denied ends on B with need
            // true and returns false. An empty array skips the loop and returns true.
            for (String permission : permissions) {
                need = !isPermissionGranted(context, permission);
                if (need) {
                    break;
                }
            }
            result = !need;
        }

        return result;
    }
    
    public static void openAppSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        // Any exception from the launch, such as no settings activity, is printed and swallowed,
        // so callers get no signal of failure.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openCoreAppSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Same steps as openAppSettings, but the details page opened is the core package's instead
        // of this app's.
        Uri uri = Uri.fromParts("package", "com.motorola.mobiledesktop.core", null);
        intent.setData(uri);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
