/*
 * Keeps a list of package names for controlling app streaming, taken from the row or prc resource
 * set depending on BoardUtils.isRowProduct, together with its list type and version.
 * BoardUtils.isRowProduct has to be set before initAppStreamCtrListSP is called, because that call
 * loads the resources into the static fields. It then writes the list to the app's
 * SharedPreferences as JSON, but only when the stored version differs from the resource version.
 * clearAppStreamControlListSP empties both keys, which forces the next init to write the list
 * again.
 */
package com.syteza.continuity.board.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.syteza.continuity.board.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppStreamControlUtils {
    private static final String TAG = "AppStreamControlUtils";

    public static final String APP_STREAM_CTRL_VER = "app_stream_control_ver";
    public static final String APP_STREAM_CTRL_LIST_KEY = "app_stream_control_list";

    public static final String LIST_TYPE_BLACK = "black";
    public static final String LIST_TYPE_WHITE = "white";
    /**
     * These defaults stay in place only until initCtrListAndType overwrites them from resources.
     */
    public static String CUR_CTR_LIST_TYPE = "white";
    public static String CUR_CTR_VERSION = "V1.0";
    public static final String KEY_ENABLE_APP_STREAM_CTR = "enable_app_stream_ctr";

    public static final String CTR_LIST = "ctrList";
    public static final String LIST_TYPE = "listType";

    /**
     * Every init call appends to this list. Nothing in this class clears it, so entries build up
     * across calls.
     */
    public static ArrayList<String> APP_STREAM_CTR_LIST = new ArrayList<>();

    /**
     * The default is 1, so control is on when the setting is absent. Any stored value other than
     * 1, such as 0 or 2, turns it off.
     */
    public static boolean isEnableAppStreamControl(Context context) {
        return Settings.System.getInt(context.getContentResolver(), KEY_ENABLE_APP_STREAM_CTR, 1) == 1;
    }

    /**
     * The preferences file is named after the package, which is the same file that
     * BoardUtils.getSharedPreferences opens.
     */
    protected static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    private static void initCtrListAndType(Context context) {
        if (BoardUtils.isRowProduct) {
            String [] global_control_list = context.getResources().getStringArray(R.array.row_app_control_list);
            AppStreamControlUtils.APP_STREAM_CTR_LIST.addAll(Arrays.asList(global_control_list));
            AppStreamControlUtils.CUR_CTR_LIST_TYPE = context.getResources().getString(R.string.row_list_type);
            AppStreamControlUtils.CUR_CTR_VERSION = context.getResources().getString(R.string.row_control_ver);
        } else {
            String [] inner_control_list = context.getResources().getStringArray(R.array.prc_app_control_list);
            AppStreamControlUtils.APP_STREAM_CTR_LIST.addAll(Arrays.asList(inner_control_list));
            AppStreamControlUtils.CUR_CTR_LIST_TYPE = context.getResources().getString(R.string.prc_list_type);
            AppStreamControlUtils.CUR_CTR_VERSION = context.getResources().getString(R.string.prc_control_ver);
        }

        Log.d(TAG, "isRowProduct : " + BoardUtils.isRowProduct + " , APP_STREAM_CTR_LIST : " + APP_STREAM_CTR_LIST.size()
                + " , CUR_CTR_LIST_TYPE : " + CUR_CTR_LIST_TYPE);
    }

    /**
     * Resources are loaded first so that CUR_CTR_VERSION holds the resource version before the
     * comparison.
     */
    public static void initAppStreamCtrListSP(Context context) {
        initCtrListAndType(context);
        String spCtrVersion = AppStreamControlUtils.getSharedPreferences(context).getString(APP_STREAM_CTRL_VER, "");
        Log.d(TAG, "initAppStreamCtrListSP spCtrVersion : " + spCtrVersion + " ,currentVer : " + CUR_CTR_VERSION);
        // The comparison ignores case. A stored "v1.0" against a current "V1.0" causes no rewrite.
        // An empty value, as on a first run or after clearAppStreamControlListSP, always triggers
        // the write.
        if (TextUtils.isEmpty(spCtrVersion) || !spCtrVersion.equalsIgnoreCase(CUR_CTR_VERSION)) {
            AppStreamControlUtils.getSharedPreferences(context).edit().putString(APP_STREAM_CTRL_VER, CUR_CTR_VERSION).apply();
            setAppStreamControlListSP(context);
        }
    }

    /**
     * This writes {"listType":<type>,"ctrList":[<names>...]} under APP_STREAM_CTRL_LIST_KEY,
     * replacing any earlier value.
     */
    private static void setAppStreamControlListSP(Context context) {
        JSONArray aryJson = new JSONArray();
        for (String s : APP_STREAM_CTR_LIST) {
            aryJson.put(s);
        }
        JSONObject json = new JSONObject();
        try {
            json.put(AppStreamControlUtils.LIST_TYPE, CUR_CTR_LIST_TYPE);
            json.put(AppStreamControlUtils.CTR_LIST, aryJson);
        } catch (Exception e) {
            e.printStackTrace();
        }

        AppStreamControlUtils.getSharedPreferences(context).edit().putString(APP_STREAM_CTRL_LIST_KEY, json.toString()).apply();
        Log.d(TAG, "setAppStreamListSP : " + json);
    }

    /**
     * The version is cleared to an empty string as well as the list, because
     * initAppStreamCtrListSP rewrites only when the version check fails.
     */
    public static void clearAppStreamControlListSP(Context context){
        Log.d(TAG, "clearAppStreamControlListSP...");
        AppStreamControlUtils.getSharedPreferences(context).edit().putString(APP_STREAM_CTRL_VER, "").apply();
        AppStreamControlUtils.getSharedPreferences(context).edit().putString(APP_STREAM_CTRL_LIST_KEY, "").apply();
    }

    /**
     * ctrList is read with getString, which gives the array's JSON text, and is then parsed again
     * as a JSONArray. Malformed or missing keys are caught and printed, which leaves the list
     * empty.
     */
    private static void getAppStreamControlList(Context context) {
        ArrayList<String> appCtrList = new ArrayList<>();
        String listJson = AppStreamControlUtils.getSharedPreferences(context).getString(APP_STREAM_CTRL_LIST_KEY, "");
        Log.d(TAG, "getAppStreamControlList : " + listJson);
        if (!TextUtils.isEmpty(listJson)) {
            try {
                JSONObject json = new JSONObject(listJson);
                String listType = json.getString(AppStreamControlUtils.LIST_TYPE);
                String ctrListJson = json.getString(AppStreamControlUtils.CTR_LIST);
                JSONArray aryJson = new JSONArray(ctrListJson);
                for (int i = 0; i < aryJson.length(); i++) {
                    appCtrList.add(aryJson.getString(i));
                }
                Log.d(TAG, "listType = " + listType + ",appCtrList:" + appCtrList.size());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
