/*
 * Static device and app helpers. They read hidden system properties through reflection, read and
 * write Settings toggles, decide whether the device is a tablet, pick a display name for the
 * device, keep a first-start flag in SharedPreferences, and build the JSON strings used in
 * app-stream requests. isRowProduct and the other public boolean flags are mutable static state.
 * getDeviceName and AppStreamControlUtils choose their resource or lookup path from isRowProduct.
 * The lite-version check is computed once and cached in sIsLiteVersion.
 */
package com.syteza.continuity.board.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.syteza.continuity.board.AppStreamItem;
import com.syteza.continuity.board.FSDeviceInfo;
import com.syteza.continuity.board.IpPolicyInfo;
import com.syteza.continuity.board.NetworkInfoEntry;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BoardUtils {
    private static final String TAG = "BoardUtils";
    private static final String KEY_DEVICE_TYPE = "ro.config.zui.devicetype";
    private static final String PREFIX_TABLET_DEVICE = "PAD";
    public static final int MIN_TABLET_WIDTH = 600;
    public static final String KEY_DEVICE_NAME = "device_name";

    public static final String KEY_TOGGLE_FAST_TRANSFER="toggle_fast_transfer";

    /**
     * This stays null until the first isLiteVersion call, which creates it and fills it in.
     */
    private static AtomicBoolean sIsLiteVersion;

    public static boolean isSupportLDPP;

    public static boolean isLoggable(String tag) {
        return Log.isLoggable(tag, Log.DEBUG);
    }
    /**
     * Returns null for a null array, for arrays of different lengths, or when JSON fails. For
     * example, keys {"a","b"} with values {1,"x"} give {"a":1,"b":"x"}.
     */
    public static String formatMessage(String[] keys, Object[] values) {
        if (keys == null || values == null || keys.length != values.length) {
            Log.e(TAG, "formatMessage argument invalid keys:" + (keys == null ? " is null" : keys.length)
                    + " values:" + (values == null ? " is null" : values.length));
            return null;
        }
        try {
            JSONObject json = new JSONObject();
            for (int i = 0, length = keys.length; i < length; i++) {
                json.put(keys[i], values[i]);
            }
            return json.toString();
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
        return null;
    }

    public static boolean isEnableFastTransfer(Context context) {
        // The default is 0, so fast transfer counts as off unless the setting is exactly 1.
        return Settings.System.getInt(context.getContentResolver(), KEY_TOGGLE_FAST_TRANSFER, 0)==1;
    }

    /**
     * Returns whether the write succeeded. Writing Settings.System needs the caller to hold the
     * write-settings permission.
     */
    public static boolean setEnableFastTransfer(Context context,int value) {
        return Settings.System.putInt(context.getContentResolver(), KEY_TOGGLE_FAST_TRANSFER, value);
    }

    /**
     * When the device-type property is empty, the smallest screen width must be strictly above
     * 600dp, so exactly 600 is not a tablet. Otherwise the property must start with "PAD", and
     * that prefix match is case-sensitive.
     */
    public static boolean isTabletDevice(Context context) {
        String devType = getProperty(KEY_DEVICE_TYPE, null);
        if (TextUtils.isEmpty(devType)) {
            return context.getResources().getConfiguration().smallestScreenWidthDp > MIN_TABLET_WIDTH;
        } else {
            return devType.startsWith(PREFIX_TABLET_DEVICE);
        }
    }

    /**
     * Calls the hidden SystemProperties.get(key, "") by reflection. A property that is unset comes
     * back as "" rather than defValue. Only a reflection or logging failure returns defValue.
     */
    public static String getProperty(String key, String defValue) {
        try {
            try {
                Class<?> clazz = Class.forName("android.os.SystemProperties");
                // get is static, so the receiver passed to invoke is ignored.
                return (String) clazz.getMethod("get", new Class<?>[]{String.class, String.class}).invoke(clazz, key, "");
            } catch (Exception e) {
                Log.w(TAG, e.getMessage());
                return defValue;
            }
        } catch (Throwable t) {
            // any other failure, including one while logging, falls back to the default
        }
        return defValue;
    }

    public static boolean getBooleanProperty(String key, boolean defValue) {
        try {
            try {
                Class<?> clazz = Class.forName("android.os.SystemProperties");
                // Unlike getProperty, this passes defValue through to the platform call, so an
                // unset or unparseable property also yields defValue.
                return (boolean) clazz.getMethod("getBoolean", new Class<?>[]{String.class, boolean.class}).invoke(clazz, key, defValue);
            } catch (Exception e) {
                Log.w(TAG, e.getMessage());
                return defValue;
            }
        } catch (Throwable t) {
            // any other failure, including one while logging, falls back to the default
        }
        return defValue;
    }

    public static final String APP_FB_INIT_STATUS_KEY = "fb_initialized";


    protected static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static void setAppInitStatus(Context context) {
        getSharedPreferences(context).edit().putInt(APP_FB_INIT_STATUS_KEY, 1).apply();
    }

    /**
     * Stays true until setAppInitStatus has stored 1 under APP_FB_INIT_STATUS_KEY.
     */
    public static boolean checkIsFirstStart(Context context) {
        return getSharedPreferences(context).getInt(APP_FB_INIT_STATUS_KEY, 0) != 1;
    }

    public static boolean isRowProduct = false;

    public static boolean isShowPrivacyDialog = false;

    public static boolean isCheckedInstallPackage = false;

    public static final String SPLASH_PREFERENCES = "splash_preferences";
    public static final String IS_ACCEPT_BTN_CLICKED = "isAcceptBtnChecked";
    public static final String IS_RADIO_BTN_CHECKED = "isRadioBtnChecked";

    /**
     * Produces {"pkg":..,"userId":..,"action":..}. A JSONException is rethrown unchecked instead
     * of being returned as null.
     */
    public static String generateAppStreamResponseContext(String pkg, int userId, int action) {
        JSONObject object = new JSONObject();
        try {
            object.put("pkg", pkg);
            object.put("userId", userId);
            object.put("action", action);
        } catch (JSONException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
        return object.toString();
    }

    /**
     * Builds {"ippolicy":[...],"pkg":..,"userId":0}. The policy array gets one IpPolicyInfo(1,
     * type, name, address) entry for each network whose ip type is neither 4 nor 5. With no
     * networks it is an empty array.
     */
    public static String generateStartAppStreamContext(Context context, FSDeviceInfo info, String pkg, String name) {
        JSONObject object = new JSONObject();

        JSONArray array = new JSONArray();
        List<NetworkInfoEntry> networks = info.getNetworkInfoList();
        if (networks.size() > 0) {
            for(NetworkInfoEntry network : networks) {
                if (network.getIpType() != 5 && network.getIpType() != 4) {
                    IpPolicyInfo policy = new IpPolicyInfo(1, network.getIpType(), name, network.getAddress());
                    array.put(policy.toJSONObject());
                }
            }
        }
        try {
            object.put("ippolicy", array);
            object.put("pkg", pkg);
            object.put("userId", 0);
        } catch (JSONException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
        return object.toString();
    }

    /**
     * Wraps the single item in a one-element JSON array.
     */
    public static String generateStopsContext(AppStreamItem item) {
        JSONArray array = new JSONArray();
        array.put(item.toJSONObject());
        return array.toString();
    }

    /**
     * A version string of "14.5" gives lite, while "15.0" and above do not. An empty or
     * non-numeric property throws NumberFormatException, and the catch then replaces
     * sIsLiteVersion with true rather than setting the argument passed in.
     */
    private static void checkLiteVersion(AtomicBoolean isLiteVersion) {
        // ZUI versions below 15.0 count as lite
        try {
            double version = Double.valueOf(getProperty("ro.com.zui.version", ""));
            isLiteVersion.set(version < 15.0);
            Log.i(TAG, "ZUI version:" + version + " isLiteVersion:" + isLiteVersion.get());
        } catch (NumberFormatException e) {
            Log.w(TAG, e.getMessage());
            sIsLiteVersion = new AtomicBoolean(true);
        }
    }

    @Deprecated
    public static boolean isROW() {
        return BoardUtils.isRowProduct;
    }

    /**
     * The first call creates the flag and computes it, and later calls return the cached value.
     */
    public static boolean isLiteVersion() {
        if (sIsLiteVersion == null) {
            checkLiteVersion(sIsLiteVersion = new AtomicBoolean(false));
        }
        return sIsLiteVersion.get();
    }

    /**
     * On a normal return, an empty name is replaced with the model-based name. If a lookup throws,
     * the finally block still runs but the exception propagates.
     */
    public static String getDeviceName(Context mContext) {
        String name = "";
        try {
            if (BoardUtils.isRowProduct) {
                name = getDeviceNameGlobal(mContext);
                Log.d(TAG, "Global device name is " + name);
            } else {
                name = getDeviceNameChina(mContext);
                Log.d(TAG, "China region device name is " + name);
            }
        } finally {
            if (name.isEmpty()) {
                name = getDeviceNameFromModel();
            }
        }
        return name;
    }

    /**
     * A stored name equal to the raw model is treated as unset and swapped for the display-name
     * property. A null or empty result falls back to the model-based name, since equals(null) is
     * false and isEmpty(null) is true.
     */
    private static String getDeviceNameGlobal(Context mContext) {
        String name = Settings.Global.getString(mContext.getContentResolver(), KEY_DEVICE_NAME);
        if (Build.MODEL.equals(name)) {
            name = getProperty("ro.product.en.display", "");
        }
        return TextUtils.isEmpty(name) ? getDeviceNameFromModel() : name;
    }

    private static String getDeviceNameChina(Context mContext) {
        String name = Settings.Global.getString(mContext.getContentResolver(), KEY_DEVICE_NAME);
        if (Build.MODEL.equals(name)) {
            name = getProperty("ro.zuk.product.market", "");
        }
        return TextUtils.isEmpty(name) ? getDeviceNameFromModel() : name;
    }

    /**
     * The manufacturer is prefixed unless the model already starts with it, and the match is
     * case-sensitive. For example, manufacturer "Acme" with model "Acme X1" gives "Acme X1", and
     * with model "X1" also gives "Acme X1".
     */
    private static String getDeviceNameFromModel() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return model;
        } else {
            return manufacturer + " " + model;
        }
    }
}
