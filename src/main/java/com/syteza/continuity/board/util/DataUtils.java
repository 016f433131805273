/*
 * Sends event records to a content provider on a background HandlerThread. The sendAppData,
 * sendFwData and sendSpecialData wrappers pick a SendType. sendData(…, KeyValue...) packs the
 * event name and string pairs into ContentValues. The ContentValues overload posts the work, where
 * sendDataInner maps the type to a URI path, adds a timestamp, inserts, and reports success to the
 * optional callback. getInstance keeps a single lazily built instance. getUESwitch reads a system
 * property into one of three states.
 */
package com.syteza.continuity.board.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

public class DataUtils {

    public static final String TAG = "UserExperience";

    /**
     * The singleton keeps the resolver of whichever context first reached getInstance, along with
     * its worker thread.
     */
    private static DataUtils mInstance;
    private ContentResolver mResolver;
    private static final String UE_URI = "content://com.lenovo.ue.device.provider";
    private static final String UE_APP_URI = "content://com.lenovo.ue.device.provider/app";
    private static final String UE_PLT_URI = "content://com.lenovo.ue.device.provider/platform";
    private static final String UE_SPL_URI = "content://com.lenovo.ue.device.provider/special";
    private static final String PROPERTY_BACKGROUND_DATA = "persist.sys.backgrounddata";
    public static final int UE_SWITCH_TRUE = 1;
    public static final int UE_SWITCH_FALSE = 0;
    private HandlerThread mHandlerThread;
    private Handler mHandler;

    private int mSendCount = 0;
    /**
     * This is false and is never set to true in this class, so mSendCount stays 0 and no
     * SEND_COUNT is added.
     */
    private boolean mDebugCount = false;

    public static final String KEY_TIMESTAMP = "timestamp";
    public static final String SEND_COUNT = "sendCount";
    public static final String EVENT = "Event";
    public static final String EVENT_ZFS115 = "ZFS115";
    public static final String EVENT_ZFS102 = "ZFS102";
    public static final String EVENT_ZFS108 = "ZFS108";
    public static final String EVENT_ZFS109 = "ZFS109";
    public static final String EVENT_ZFS110 = "ZFS110";
    public static final String EVENT_ZFS117 = "ZFS117";
    public static final String EVENT_ZFS118 = "ZFS118";
    public static final String EVENT_ZFS119 = "ZFS119";
    public static final String UE_KEY_TYPE = "type";
    public static final String UE_KEY_ACCOUNT = "account";
    public static final String UE_KEY_DEVICE = "device";
    public static final String UE_KEY_DEVICE_MODEL = "device_model";
    public static final String UE_KEY_MODE = "mode";
    public static final String UE_KEY_PKG = "pkg";
    public static final String UE_KEY_STATUS = "status";
    public static final String UE_KEY_COUNT = "count";
    public static final String UE_KEY_STARTTIME = "starttime";
    public static final String UE_KEY_ENDTIME = "endtime";
    public static final String UE_KEY_ACT="act";

    /**
     * Each instance starts its own "send_data" thread, and every send is queued on it in posting
     * order.
     */
    public DataUtils(Context context) {
        mResolver = context.getContentResolver();
        mHandlerThread = new HandlerThread("send_data");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
    }

    public static DataUtils getInstance(Context context) {
        if(mInstance == null) {
            mInstance = new DataUtils(context);
        }
        return mInstance;
    }

    public int getSendCount() {
        return mSendCount;
    }

    public static class KeyValue {
        String key;
        String value;

        public KeyValue(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    public enum SendType {
        APP, FW, SPL
    }

    public interface CallBack {
        void onResult(boolean isSuccess);
    }

    /**
     * Both the insert and the callback run on the "send_data" thread, not on the caller's thread.
     * values is changed there when the timestamp is added, so the caller should not reuse it.
     */
    public void sendData(final CallBack callback, final SendType sendType, ContentValues values) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                boolean isSuccess = sendDataInner(sendType, values);
                if(callback != null) {
                    callback.onResult(isSuccess);
                }
            }
        });
    }

    private boolean sendDataInner(SendType sendType, ContentValues values) {
        String uri = null;
        // A null sendType falls through to the base URI with no path.
        if(sendType == SendType.APP) {
            uri = UE_APP_URI;
        } else if(sendType == SendType.FW) {
            uri = UE_PLT_URI;
        } else if(sendType == SendType.SPL) {
            uri = UE_SPL_URI;
        } else {
            uri = UE_URI;
        }
        try {
            if(mDebugCount) {
                values.put(SEND_COUNT, ++mSendCount);
            }
            // A timestamp the caller supplied is kept, and only a missing one is set to the
            // current time.
            if(!values.containsKey(KEY_TIMESTAMP)) {
                values.put(KEY_TIMESTAMP, System.currentTimeMillis());
            }
            // The insert's return value is ignored, so success only means no exception was thrown.
            // An unknown provider authority throws IllegalArgumentException. Other runtime
            // exceptions are not caught here.
            mResolver.insert(Uri.parse(uri), values);
            return true;
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "no UE installed", e);
        } catch (SecurityException e) {
            Log.e(TAG, "no permission", e);
        }
        return false;
    }

    public void sendData(CallBack callback, SendType type, String event, KeyValue... contents) {
        ContentValues values = new ContentValues();
        // The event goes under "Event" before the pairs are added, so a KeyValue whose key is
        // "Event" overwrites it.
        values.put(EVENT, event);
        for (KeyValue keyValue : contents) {
            values.put(keyValue.key, keyValue.value);
        }
        sendData(callback, type, values);
    }

    public void sendAppData(CallBack callback, String event, KeyValue... contents) {
        sendData(callback, SendType.APP, event, contents);
    }

    public void sendFwData(CallBack callback, String event, KeyValue... contents) {
        sendData(callback, SendType.FW, event, contents);
    }

    public void sendSpecialData(CallBack callback, String event, KeyValue... contents) {
        sendData(callback, SendType.SPL, event, contents);
    }

    /**
     * Returns -1 when the property is empty or unset, 1 when getBooleanProperty reads it as true,
     * and 0 otherwise. For example, "true" gives 1, while "false" or an unparseable value gives 0.
     */
    public int getUESwitch() {
        String value= BoardUtils.getProperty(PROPERTY_BACKGROUND_DATA, "");
        int result = UE_SWITCH_FALSE;
        if(!TextUtils.isEmpty(value)) {
            if(BoardUtils.getBooleanProperty(PROPERTY_BACKGROUND_DATA,false)) {
                result = UE_SWITCH_TRUE;
            } else {
                result = UE_SWITCH_FALSE;
            }
        } else {
            result = -1;
        }
        return result;
    }

}
