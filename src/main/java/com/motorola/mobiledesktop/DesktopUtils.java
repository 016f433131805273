/*
 * Static helpers shared across the app, with no instance state. Most of them read or write flags
 * and values in the private "mobile_desktop" preferences file, and each getter's default (true for
 * the first-request and send-link flags, -1 for modes and status) defines the state before any
 * setter has run. Other helpers query device state through system properties, keyguard, location
 * and power services, and build launcher app lists filtered by a fixed exclusion list plus an
 * optional stored JSON black or white list. Activity launches pick a display from the running
 * tasks, with a phone-display fallback. Identifiers are 16 random bytes Base64-encoded and
 * persisted, so later calls return the same value.
 */
package com.motorola.mobiledesktop;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.icu.util.TimeZone;
import android.location.LocationManager;
import android.os.Build;
import android.os.PowerManager;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;

import com.google.gson.Gson;
import com.motorola.controller.trackpad.TrackpadActivity;
import com.motorola.mobiledesktop.appstream.AppInfo;
import com.motorola.mobiledesktop.core.bean.MotoDisplayMode;
import com.motorola.mobiledesktop.core.bean.MotoRunningTaskInfoNew;
import com.motorola.mobiledesktop.service.beans.FreeStyleCtrlData;
import com.motorola.readyfor.plugin.appstreaming.R;

import app.device.compat.CLIManagerHelper;
import app.util.AppLog;
import app.util.AppUtils;
import app.util.BleBroadcastHelper;
import app.util.SettingsUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class DesktopUtils {

    /**
     * Defaults to true, so the feature stays on until disableSendLinkToPc writes false to this
     * same key.
     */
    public static boolean isSendLinkToPc(Context ctxt) {
        SharedPreferences pref = ctxt.getSharedPreferences("mobile_desktop", Context.MODE_PRIVATE);
        return pref.getBoolean("send_link_to_pc", true);
    }

    /**
     * Defaults to true until disableSendLinkToTablet writes false to this key.
     */
    public static boolean isSendLinkToTablet(Context ctxt) {
        SharedPreferences pref = ctxt.getSharedPreferences("mobile_desktop", Context.MODE_PRIVATE);
        return pref.getBoolean("send_link_to_tablet", true);
    }

    /**
     * After this runs, isFirstRequestAudioPermission returns false for good, because that getter's
     * true default applies only while the key is absent. commit() writes synchronously, so a read
     * right after sees the new value.
     */
    public static void resetFirstRequestAudio(Context context) {
        SharedPreferences pref = context.getSharedPreferences("mobile_desktop", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("first_request_permission_audio", false);
        editor.commit();
    }

    /**
     * Writes false under the key that isFirstRequestBluetoothPermission reads with a default of
     * true.
     */
    public static void resetFirstRequestBluetooth(Context context) {
        SharedPreferences pref = context.getSharedPreferences("mobile_desktop", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("first_request_permission_bluetooth", false);
        editor.commit();
    }

    /**
     * Writes false under the key that isFirstRequestLocationPermission reads with a default of
     * true.
     */
    public static void resetFirstRequestLocation(Context context) {
        SharedPreferences pref = context.getSharedPreferences("mobile_desktop", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("first_request_permission_location", false);
        editor.commit();
    }

    /**
     * Clears the flag that isFirstTimeLaunch reports as true while it has never been written.
     */
    public static void clearFirstTimeLaunch(Context ctxt) {
        AppLog.debug("Utils", "setFirstTimeLaunch");

        SharedPreferences pref = ctxt.getSharedPreferences("mobile_desktop", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("first_time_launch", false);
        editor.commit();
    }

    public static void disableSendLinkToPc(Context ctxt) {
        AppLog.debug("Utils", "closeSendLinkToPC");

        SharedPreferences pref = ctxt.getSharedPreferences("mobile_desktop", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("send_link_to_pc", false);
        editor.commit();
    }

    /**
     * Read back by getLastDisplayMode, which returns -1 until this has been called once.
     */
    public static void setLastDisplayMode(Context context, int mode) {
        SharedPreferences prefs = context.getSharedPreferences("mobile_desktop", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("last_display_mode", mode);
        editor.commit();
    }

    /**
     * Returns a passphrase kept in an encrypted preferences file, whose key and value encryption
     * rest on a master key that MasterKeys.getOrCreate creates on first use and reuses afterwards.
     * On the first call the stored value is empty, so 16 random bytes are generated,
     * Base64-encoded and saved; later calls return that saved phrase. Any exception, including a
     * failure to open the encrypted file, makes the method return "", so callers must treat an
     * empty result as a failure.
     */
    public static String getDbPassPhrase(Context context) {
        try {
            SharedPreferences sharedPreferences = EncryptedSharedPreferences.create(
                    "R4_encrypted_file",
                    MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC),
                    context,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            );

            // The empty default doubles as the marker that no passphrase has been created yet.
            String passPhrase = sharedPreferences.getString("db_pass_phrase", "");
            AppLog.debug("Utils", "passPhrase from shared, empty:" + TextUtils.isEmpty(passPhrase));
            if (TextUtils.isEmpty(passPhrase)) {
                byte[] bytes = BleBroadcastHelper.getRandom16Bytes();
                passPhrase = BleBroadcastHelper.encodeBase64(bytes);
                // The phrase is committed before being returned so the next call finds it and does
                // not generate a different one.
                sharedPreferences.edit().putString("db_pass_phrase", passPhrase)
                        .commit();
            }
            AppLog.debug("Utils", "passPhrase ready");
            return passPhrase;
        } catch (Exception e) {
            AppLog.warn("Utils", "getDbPassPhrase exception:" + e.toString());
        }
        // Reached only through the catch block; the success path returns inside the try.
        return "";
    }

    /**
     * Must stay equal to the file name that getDbPassPhrase opens.
     */
    public static String getEncryptedFileName() {
        return "R4_encrypted_file";
    }

    public static boolean isMotoCameraDesktop() {
        // Only the exact value "1" counts; any other value, including an unset property, gives
        // false.
        String prop = SystemProperties.get("ro.product.motcameradesktop");
        return "1".equals(prop);
    }

    /**
     * False when the property is not set.
     */
    public static boolean isPrcDevice() {
        return SystemProperties.getBoolean("ro.product.is_prc", false);
    }

    public static boolean isFirstRequestAudioPermission(Context context) {
        SharedPreferences pref = context.getSharedPreferences("mobile_desktop", Context.MODE_PRIVATE);
        return pref.getBoolean("first_request_permission_audio", true);
    }

    public static boolean isFirstRequestBluetoothPermission(Context context) {
        SharedPreferences pref = context.getSharedPreferences("mobile_desktop", Context.MODE_PRIVATE);
        return pref.getBoolean("first_request_permission_bluetooth", true);
    }

    public static boolean isFirstRequestLocationPermission(Context context) {
        SharedPreferences pref = context.getSharedPreferences("mobile_desktop", Context.MODE_PRIVATE);
        return pref.getBoolean("first_request_permission_location", true);
    }

    public static boolean isFirstTimeLaunch(Context ctxt) {
        SharedPreferences pref = ctxt.getSharedPreferences("mobile_desktop", Context.MODE_PRIVATE);
        return pref.getBoolean("first_time_launch", true);
    }

    /**
     * Indexed by a 4-bit value from 0 to 15 in toHexString, so each index maps to one uppercase
     * hex character.
     */
    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * Packages that never appear in either launcher list. getFilteredAppList copies these into its
     * blacklist, so they stay excluded even when a stored whitelist names them.
     */
    private static List<String> excludedPackages = Arrays.asList(
            "com.google.android.apps.wallpaper",
            "com.motorola.systemui.desk", "com.motorola.gamemode",
            "com.lenovo.hec.lenovoextend",
            "com.lenovo.hec.lenovoextend.dev",
            "com.syteza.continuity.board",
            "com.syteza.continuity",
            "com.android.packageinstaller");

    /*
     * Parses the stored free-style control list; returns null when nothing is stored.
     */
    private static FreeStyleCtrlData getFreeStyleCtrlData(Context ctxt) {
        // Returns null both when no JSON is stored and when the stored value is empty.
        String data = getFreeStyleCtrlJson(ctxt);
        if (!TextUtils.isEmpty(data)) {
            Gson gson = new Gson();
            // A malformed JSON string throws from Gson. The only caller, getFilteredAppList,
            // catches that and returns an empty list.
            FreeStyleCtrlData freeStyleCtrlData = gson.fromJson(data, FreeStyleCtrlData.class);
            AppLog.info("Utils", "getFreeStyleCtrlData type:" + freeStyleCtrlData.listType + ", list:" + freeStyleCtrlData.ctrList);
            return freeStyleCtrlData;
        }
        return null;
    }

    public static String getFreeStyleCtrlJson(Context ctxt) {
        // Reads from a preferences file named after the package, not from "mobile_desktop", so
        // whatever writes this list must use the same file name.
        SharedPreferences pref = ctxt.getSharedPreferences(ctxt.getPackageName(), Context.MODE_PRIVATE);
        String fcJson = pref.getString("app_stream_control_list", "");
        AppLog.debug("Utils", "getFreeStyleCtrlJson pkg:" + ctxt.getPackageName() + ", json:" + fcJson);
        return fcJson;
    }

    /**
     * -1 means no mode has been stored yet.
     */
    public static int getLastDisplayMode(Context context) {
        SharedPreferences pref = context.getSharedPreferences("mobile_desktop", Context.MODE_PRIVATE);
        return pref.getInt("last_display_mode", -1);
    }

    /**
     * Recomputed on every call and never stored here, unlike getDeviceId.
     */
    public static String getNonceDeviceId(Context context) {
        byte[] bytes = BleBroadcastHelper.getCurrentNonceDeviceIdBytes(context);
        String nonceDid = BleBroadcastHelper.encodeBase64(bytes);
        AppLog.debug("Utils", "getNonceDeviceId:" + nonceDid);
        return nonceDid;
    }

    /**
     * Returns the display of the first running task whose package is this app's and that is
     * active. For example, with tasks [other app on 2 active, this app on 3 inactive, this app on
     * 5 active] the result is 5. A null list, null entries or no match all fall through to the
     * phone-display fallback.
     */
    public static int getR4RunningDisplayId(Context context) {
        int displayId = -1;
        List<MotoRunningTaskInfoNew> runningTaskInfos = MotoDesktopCoreManager.getInstance(context).getRunningTasks();
        if (null != runningTaskInfos) {
            for (MotoRunningTaskInfoNew runningTaskInfo : runningTaskInfos) {
                if (runningTaskInfo != null) {
                    if ("com.motorola.mobiledesktop".equals(runningTaskInfo.packageName)
                            && runningTaskInfo.isActive) {
                        displayId = runningTaskInfo.displayId;
                        break;
                    }
                }
            }
        }
        // -1 is the "not found" sentinel set above; the fallback always replaces it with a display
        // from getCurrentDisplayIdOnPhone.
        if (displayId == -1) {
            // No running desktop task found, fall back to the phone's current display
            displayId = DesktopUtils.getCurrentDisplayIdOnPhone();
        }
        AppLog.debug("Utils", "getR4RunningDisplayId() displayId : " + displayId);
        return displayId;
    }

    /**
     * Lazily creates a persistent ID: the first call stores a Base64 form of 16 random bytes, and
     * later calls return the stored value. It neither reads nor updates cachedDeviceId.
     */
    public static String getDeviceId(Context ctxt) {
        String deviceId = DesktopUtils.getStoredDeviceId(ctxt);
        if (TextUtils.isEmpty(deviceId)) {
            byte[] bytes = BleBroadcastHelper.getRandom16Bytes();
            deviceId = BleBroadcastHelper.encodeBase64(bytes);
            DesktopUtils.setStoredDeviceId(ctxt, deviceId);
        }
        AppLog.debug("Utils", "getDeviceId:" + deviceId);
        return deviceId;
    }

    /**
     * Unlike the other first-time flags, this one defaults to false, so it reads true only after
     * setFirstTimeRequestOtherPermission(ctxt, true).
     */
    public static boolean isFirstTimeRequestOtherPermission(Context ctxt) {
        SharedPreferences pref = ctxt.getSharedPreferences("mobile_desktop", Context.MODE_PRIVATE);
        return pref.getBoolean("first_time_request_other_permission", false);
    }

    /**
     * -1 when setServerSwitchStatus has never been called.
     */
    public static int getServerSwitchStatus(Context ctxt) {
        SharedPreferences pref = ctxt.getSharedPreferences("mobile_desktop", Context.MODE_PRIVATE);
        return pref.getInt("server_switch_status", -1);
    }

    /**
     * Public and mutable; nothing in this class reads it.
     */
    public static long timeoutSeconds = 30;

    /**
     * Held only in memory and shared process-wide through setCachedDeviceId and getCachedDeviceId.
     * It is independent of the persisted device_id and is empty again after a process restart.
     */
    public static String cachedDeviceId = "";

    /**
     * Pairs with setAskEveryTime, which writes the same key; defaults to false.
     */
    public static boolean isAskEveryTime(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("mobile_desktop", Context.MODE_PRIVATE);
        return prefs.getBoolean("is_ask_every_every", false);
    }

    public static boolean isDeviceLocked(Context context) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguardManager.isDeviceLocked();
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required because the context may not be an Activity. The intent is
     * restricted to one package, so if that package has no matching activity the
     * ActivityNotFoundException is logged and nothing opens.
     */
    public static void openDownloads(Context context) {
        try {
            Intent intent = new Intent("android.intent.action.VIEW_DOWNLOADS");
            intent.setPackage("com.google.android.documentsui");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            AppLog.error("Utils", "open VIEW_DOWNLOADS", anfe);
        }
    }

    /**
     * The launch display comes from ActivityOptions, so the trackpad opens on displayId rather
     * than on the caller's display; NEW_TASK lets a non-Activity context start it.
     */
    public static void openTrackPad(Context context, int displayId) {
        AppLog.debug("Utils", "openTrackPad()");
        try {
            Intent i = new Intent(context, TrackpadActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i, ActivityOptions.makeBasic().setLaunchDisplayId(displayId).toBundle());
        } catch (ActivityNotFoundException anfe) {
            AppLog.error("Utils", "open VIEW_DOWNLOADS", anfe);
        }
    }

    public static boolean isReadyForSupported(Context ctxt) {
        PackageManager pm = ctxt.getPackageManager();
        return pm.hasSystemFeature("com.motorola.readyfor");
    }

    public static boolean isLocationEnabled(Context ctxt) {
        LocationManager locationService = (LocationManager) ctxt.getSystemService(Context.LOCATION_SERVICE);
        return locationService.isLocationEnabled();
    }

    public static String getStoredDeviceId(Context ctxt) {
        SharedPreferences pref = ctxt.getSharedPreferences("mobile_desktop", Context.MODE_PRIVATE);
        return pref.getString("device_id", "");
    }

    /**
     * Uses the global device-name setting and falls back to Build.MODEL when that setting is
     * unset.
     */
    public static String getDeviceName(Context ctxt) {
        String name = Settings.Global.getString(
                ctxt.getContentResolver(), Settings.Global.DEVICE_NAME);
        if (name == null) {
            name = Build.MODEL;
        }
        return name;
    }

    /**
     * RdpSettingsUtils.enabled selects the path: a direct call on the core manager, or a
     * reflective call to a framework service method taking (int, boolean). On the reflective path
     * every failure, such as a missing class or method or an invocation error, is only logged, so
     * the caller gets no signal either way.
     */
    public static void notifyFwAuthorized(Context context, int displayId, boolean allowScreenOn) {
        AppLog.debug("Utils",
                "notifyFWAuthorized displayId:" + displayId + ", unlock:" + allowScreenOn);
        if (RdpSettingsUtils.enabled) {
            MotoDesktopCoreManager.getInstance(context).notifyAuthorized(displayId, allowScreenOn);
        } else {
            // Call the framework desktop manager through reflection
            try {
                Class<?> clazz = Class.forName("com.motorola.internal.app.MotoDesktopManager");
                // getSystemService(Class) looks up the service by its class, so the class loaded
                // above must be registered as a system service.
                Object motoDesktopObj = context.getSystemService(clazz);
                Method method = clazz.getDeclaredMethod(
                        "notifyAuthorized",
                        int.class, boolean.class);
                method.invoke(motoDesktopObj, displayId, allowScreenOn);
            } catch (Exception e) {
                AppLog.warn("Utils", "notifyFWAuthorized error:" + e.toString());
            }
        }
    }

    public static void setFirstTimeRequestOtherPermission(Context ctxt, boolean value) {
        AppLog.debug("Utils", "setRequestOtherPermission");

        SharedPreferences pref = ctxt.getSharedPreferences("mobile_desktop", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("first_time_request_other_permission", value);
        editor.commit();
    }

    public static void disableSendLinkToTablet(Context ctxt) {
        AppLog.debug("Utils", "closeSendLinkToTablet");

        SharedPreferences pref = ctxt.getSharedPreferences("mobile_desktop", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("send_link_to_tablet", false);
        editor.commit();
    }

    public static void setCachedDeviceId(String did) {
        cachedDeviceId = did;
    }

    public static String getCachedDeviceId() {
        return cachedDeviceId;
    }

    /**
     * Overwrites any existing ID; getDeviceId calls this only when no ID is stored.
     */
    public static void setStoredDeviceId(Context context, String deviceId) {
        SharedPreferences pref = context.getSharedPreferences("mobile_desktop", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        editor.putString("device_id", deviceId);
        editor.commit();
    }

    public static void setServerSwitchStatus(Context ctxt, int status) {
        AppLog.debug("Utils", "restoreSwitchStatus:" + status);

        SharedPreferences pref = ctxt.getSharedPreferences("mobile_desktop", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("server_switch_status", status);
        editor.commit();
    }

    /**
     * A plain string-prefix test on the text form of the address; null returns false.
     */
    public static boolean isLocalNetworkIp(String ip) {
        if (ip != null) {
            return ip.startsWith("192.168.201");
        } else {
            return false;
        }
    }

    /**
     * Compares the ICU default zone ID exactly, so other zone IDs with the same offset do not
     * match.
     */
    public static boolean isChinaTimeZone() {
        return TimeZone.getDefault().getID().equals("Asia/Shanghai");
    }

    /**
     * Emits two uppercase hex characters per byte with no separators. For byte -1, (-1 >> 4)
     * sign-extends to -1, and masking with 0x0F gives 15, which is "F"; the low nibble is also 15,
     * so the output is "FF". Without the mask, negative bytes would index outside HEX_DIGITS.
     */
    public static String toHexString(byte[] bytes) {
        StringBuilder hex = new StringBuilder(2 * bytes.length);
        for (byte itemByte : bytes) {
            hex.append(HEX_DIGITS[(itemByte >> 4) & 0x0F]).append(
                    HEX_DIGITS[itemByte & 0x0F]);
        }
        return hex.toString();
    }

    /**
     * Resolves launcher activities for userId through the core manager and drops only the fixed
     * excludedPackages, ignoring the stored black and white list. It then builds an AppInfo with
     * label, package, user and icon for each remaining entry. The list holds one entry per
     * resolved activity, not per package.
     */
    public static List<AppInfo> getNotificationAppList(Context ctxt, int userId) {
        AppLog.debug("Utils", "getNotificationAppList() userId:" + userId);
        try {
            List<AppInfo> appInfos = new ArrayList<AppInfo>();

            List<ResolveInfo> launchableApps;
            Intent intent = new Intent();
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setAction(Intent.ACTION_MAIN);

            launchableApps = MotoDesktopCoreManager.getInstance(MobileDesktopApplication.getAppContext()).queryIntentActivitiesAsUser(intent, 0,
                    userId);

            if (launchableApps != null) {

                AppLog.debug("Utils", "getNotificationAppList() size() :" + launchableApps.size());

                PackageManager pm = ctxt.getPackageManager();
                for (ResolveInfo launchableApp : launchableApps) {
                    if (!excludedPackages.contains(launchableApp.activityInfo.packageName)) {
                        AppInfo appInfo = new AppInfo();
                        ApplicationInfo appInfoMOD = launchableApp.activityInfo.applicationInfo;
                        appInfo.name = appInfoMOD.loadLabel(pm).toString();
                        appInfo.pkg = appInfoMOD.packageName;
                        appInfo.userId = userId;
                        // The icon is resolved for the given user through a UserHandle built from
                        // userId, using the app's default icon and targetSdkVersion as inputs.
                        appInfo.icon = AppUtils.getLauncherAppIconDrawable(ctxt, appInfo.pkg, appInfoMOD.loadIcon(pm), appInfoMOD.targetSdkVersion, new UserHandle(userId));
                        appInfos.add(appInfo);
                    }
                }
            }
            AppLog.debug("Utils", "getNotificationAppList() retList size() :" + appInfos.size());

            return appInfos;
        } catch (Exception e) {
            AppLog.error("Utils", "getNotificationAppList fail", e);
        }
        return new ArrayList<>();
    }

    /**
     * Sends an intent with the message extra to this app's own package and starts it on the
     * display chosen by getR4RunningDisplayId.
     */
    public static void showDialogActivity(String message) {
        Context appContext = MobileDesktopApplication.getAppContext();

        Intent intent = new Intent();
        intent.setAction("com.motorola.mobiledesktop.action.OPEN_ACTIVITY_DIALOG");
        intent.setPackage(appContext.getPackageName());
        intent.putExtra("message", message);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        int displayId = getR4RunningDisplayId(MobileDesktopApplication.getAppContext());
        MotoDesktopCoreManager.getInstance(appContext).startActivityOnDisplay(intent, displayId);

        AppLog.debug("Utils", "showDialogUseActivity: " + message);
    }

    /**
     * A null mode stores "" instead of removing the key, so readers must treat an empty string as
     * "no resolution".
     */
    public static void setLastDesktopResolution(Context context, MotoDisplayMode displayMode) {
        SharedPreferences prefs = context.getSharedPreferences("mobile_desktop", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        if (null != displayMode) {
            editor.putString("last_desktop_resolution",
                    SettingsUtils.toSettingString(displayMode));
        } else {
            editor.putString("last_desktop_resolution", "");
        }

        editor.commit();
    }

    /**
     * MATCH_DEFAULT_ONLY restricts matches to activities that declare CATEGORY_DEFAULT, so an
     * action with only non-default handlers reports false.
     */
    public static boolean isActionSupported(Context ctxt, String action) {
        Intent intent = new Intent(action);
        List<ResolveInfo> resolveInfos = ctxt.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfos.size() > 0) {
            return true;
        }
        AppLog.debug("Utils", "isActionSupport: " + action + "' false");

        return false;
    }

    /**
     * ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired, and ON_AFTER_RELEASE
     * keeps it on briefly once the lock is released.
     */
    public static void wakeScreen(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock screenWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP
                | PowerManager.ON_AFTER_RELEASE, "screen_lock");
        screenWakeLock.acquire(0);
    }

    /**
     * Only the exact string "true" counts; an unset property gives false.
     */
    public static boolean isDisplayPortEnabled() {
        String status = SystemProperties.get("ro.vendor.hw.displayport");
        return "true".equals(status);
    }

    public static void setAskEveryTime(Context context, boolean askEveryTime) {
        AppLog.debug("Utils", "changeAskEveryTime askEveryTime:" + askEveryTime);
        SharedPreferences prefs = context.getSharedPreferences("mobile_desktop", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("is_ask_every_every", askEveryTime);
        editor.commit();
    }

    /**
     * An app is kept when its package is not blacklisted and the whitelist is empty or contains
     * it. The blacklist is always excludedPackages, plus the stored list when its type is the
     * black name; the stored list becomes the whitelist when its type is the white name. Example:
     * with a stored white list ["a","b"] and launchable packages a, c and b, where b is also
     * excluded, only a remains. An exception anywhere returns an empty list.
     */
    public static List<ResolveInfo> getFilteredAppList(Context ctxt, int userId) {
        AppLog.debug("Utils", "getFiltedAppList() userId:" + userId);
        try {
            List<ResolveInfo> filteredApps = new ArrayList<>();

            List<ResolveInfo> launchableApps;
            Intent mainIntent = new Intent();
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            mainIntent.setAction(Intent.ACTION_MAIN);

            launchableApps = MotoDesktopCoreManager.getInstance(MobileDesktopApplication.getAppContext()).queryIntentActivitiesAsUser(mainIntent, 0,
                    userId);

            List<String> blackList = new ArrayList<>();
            List<String> whiteList = new ArrayList<>();

            blackList.addAll(excludedPackages);

            FreeStyleCtrlData freeStyleCtrlData = getFreeStyleCtrlData(ctxt);
            if (freeStyleCtrlData != null) {
                // The stored listType is matched against the ColorTheme color names; any other
                // value leaves both lists without stored entries.
                if (ColorTheme.BLACK.getColorName().equals(freeStyleCtrlData.listType)) {
                    blackList.addAll(freeStyleCtrlData.ctrList);
                    // distinct() removes entries the stored list shares with the fixed exclusions
                    // while keeping first-seen order.
                    blackList = blackList.stream().distinct().collect(Collectors.toList());
                } else if (ColorTheme.WHITE.getColorName().equals(freeStyleCtrlData.listType)) {
                    whiteList.addAll(freeStyleCtrlData.ctrList);
                }
            }
            AppLog.info("Utils", "getFiltedAppList blackList:" + blackList + "\n whiteList:" + whiteList );
            if (launchableApps != null) {

                AppLog.debug("Utils", "getFiltedAppList() whole list size():" + launchableApps.size());

                for (ResolveInfo launchableApp : launchableApps) {
                    if (!blackList.contains(launchableApp.activityInfo.packageName) && (whiteList.isEmpty() || whiteList.contains(launchableApp.activityInfo.packageName))) {
                        filteredApps.add(launchableApp);
                    }
                }
            }
            AppLog.debug("Utils", "getFiltedAppList() retList size() :" + filteredApps.size());

            return filteredApps;
        } catch (Exception e) {
            AppLog.error("Utils", "getFiltedAppList fail", e);
        }
        return new ArrayList<>();
    }

    /**
     * text must be a string resource whose format takes one argument; that argument is the PRC or
     * default link name, chosen by isPrcDevice alone.
     */
    public static String getReadyForLinkTip(Context context, int text) {
        return isPrcDevice() ? context.getString(text, context.getString(R.string.ready_for_link_prc))
                : context.getString(text, context.getString(R.string.ready_for_link));
    }

    /**
     * classToHide is resolved inside the context's own package. DONT_KILL_APP applies the new
     * state without stopping the app's process.
     */
    public static void setComponentEnabled(Context context, String classToHide, boolean enable) {
        AppLog.debug("Utils", "changeComponentState:" + classToHide + ", enable:" + enable);

        ComponentName componentName = new ComponentName(context, classToHide);

        PackageManager packageManager = context.getPackageManager();

        int newState = enable ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;

        packageManager.setComponentEnabledSetting(componentName, newState, PackageManager.DONT_KILL_APP);
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 +
     * 0.5 = 28.0, which becomes 28.
     */
    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * When the package is not installed, the name falls back to the welcome_core_tip string
     * resource set above.
     */
    public static String getApkName(Context context, String packageName) {
        String appName = context.getString(R.string.welcome_core_tip);
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = null;

        try {
            applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            appName = packageManager.getApplicationLabel(applicationInfo).toString();
        } catch (PackageManager.NameNotFoundException e) {
            AppLog.error("Utils", "getApkName error: " + e.toString());
        }
        return appName;
    }

    /**
     * The CLI display is used only when CLI is supported and its state equals lidClosed; in every
     * other case the result is whatever getDefaultCliState returns.
     */
    static public int getCurrentDisplayIdOnPhone() {
        int displayId;
        if (CLIManagerHelper.isCliSupported()
                && CLIManagerHelper.getCLIState(MobileDesktopApplication.getAppContext()) == CLIManagerHelper.lidClosed) {
            displayId = CLIManagerHelper.getCliDisplay();
        } else {
            displayId = CLIManagerHelper.getDefaultCliState();
        }
        AppLog.debug("Utils", "getCurrentDisplayIdOnPhone() displayId : " + displayId);
        return displayId;
    }

    /**
     * Example: {0x0A, -1} produces "A", padded to "0A", then 255 becomes "FF", so the output is
     * "[0A,FF]". An empty array gives "[]".
     */
    public static String toHexArrayString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        for (byte item : bytes) {
            String hexString = Integer.toHexString(item & 0xFF).toUpperCase();
            if (hexString.length() == 1) {
                hexString = "0" + hexString;
            }
            sb.append(hexString).append(',');
        }
        // Drops the trailing comma after the last byte; skipped for an empty array, where only "["
        // has been written.
        if (bytes.length > 0) {
            sb = new StringBuilder(sb.substring(0, sb.length() - 1));
        }
        sb.append("]");
        return sb.toString();
    }

    // Method to check if a string contains only numeric digits
    public static boolean isNumeric(String str) {
        // Null and empty strings are not numeric. Character.isDigit accepts any Unicode decimal
        // digit, not only 0 to 9, while signs and decimal points fail, so "-1" returns false.
        if (str == null || str.length() <= 0) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            if (Character.isDigit(str.charAt(i)) == false) {
                return false;
            }
        }
        return true;
    }

    /**
     * The window flags let the activity show over the lock screen and turn the screen on. The wake
     * lock is acquired and released at once just to force a wakeup, and requestDismissKeyguard
     * then asks the system to dismiss the keyguard, which may still require the user's
     * credentials.
     */
    @SuppressWarnings("deprecation")
    public static void wakeAndDismissKeyguard(Activity activity) {
        activity.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock screenWakeLock = powerManager.newWakeLock(
                PowerManager.ACQUIRE_CAUSES_WAKEUP
                        | PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
                "Utils");
        screenWakeLock.acquire();
        screenWakeLock.release();

        KeyguardManager keyguardManager = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
        keyguardManager.requestDismissKeyguard(activity, null);
    }

    /**
     * The store name placed into the tip depends on isPrcDevice only.
     */
    public static String getDownloadTipTablet() {
        Context appContext = MobileDesktopApplication.getAppContext();
        return isPrcDevice() ?
                appContext.getString(R.string.new_main_tablet_download_tip, appContext.getString(R.string.leStore)) :
                appContext.getString(R.string.new_main_tablet_download_tip, appContext.getString(R.string.google_play_store));
    }

    /**
     * setStatusBarColor takes effect only with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and
     * FLAG_TRANSLUCENT_STATUS cleared. setSystemUiVisibility replaces any earlier visibility flags
     * with layout-stable plus a light status bar, which gives dark status icons.
     */
    public static void setStatusBarColor(Activity ctxt, int statusBarColor) {
        Window window = ctxt.getWindow();

        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        window.setStatusBarColor(statusBarColor);
    }

    /**
     * The default link name is used only when the device is neither PRC nor in the Asia/Shanghai
     * zone; getReadyForLinkTip, by contrast, checks isPrcDevice alone.
     */
    public static String getDownloadTip() {
        Context appContext = MobileDesktopApplication.getAppContext();
        return (!isPrcDevice() && !isChinaTimeZone()) ?
                appContext.getString(R.string.new_main_download_tip, appContext.getString(R.string.ready_for_link)) :
                appContext.getString(R.string.new_main_download_tip, appContext.getString(R.string.ready_for_link_prc));
    }

}
