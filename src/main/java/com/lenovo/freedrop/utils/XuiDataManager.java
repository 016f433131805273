/*
 * Sends usage-event records to a content provider on a background thread, only while a system
 * property reads exactly "true". One instance is created lazily under a class lock and starts a
 * single "send_data" worker thread. A public call checks the property, adds the event name, then
 * posts work that picks a provider Uri, adds a timestamp and inserts the row, and reports the
 * outcome to an optional callback on the worker thread.
 */
package com.lenovo.freedrop.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Method;

public class XuiDataManager {
    private static final String TAG = "FreeDrop:" + "XuiDataManager";
    /**
     * volatile so the double-checked creation in getInstance never hands out a half-built
     * instance.
     */
    private static volatile XuiDataManager mInstance;
    private ContentResolver mResolver;
    private HandlerThread mHandlerThread;
    private Handler mHandler;
    private static final String KEY_TIMESTAMP = "timestamp";
    private static final String KEY_EVENT = "Event";
    private static final String UE_URI = "content://com.lenovo.ue.device.provider";
    private static final String UE_APP_URI = "content://com.lenovo.ue.device.provider/app";
    private static final String UE_PLT_URI = "content://com.lenovo.ue.device.provider/platform";
    private static final String UE_SPL_URI = "content://com.lenovo.ue.device.provider/special";
    private static final String PROPERTY_BACKGROUND_DATA = "persist.sys.backgrounddata";

    private enum SendType {
        APP,
        FW,
        SPL
    }

    public static XuiDataManager getInstance(Context context) {
        if (null == mInstance) {
            synchronized (XuiDataManager.class) {
                if (mInstance == null) {
                    mInstance = new XuiDataManager(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * A null context leaves the resolver null, and every later insert then returns false.
     */
    private XuiDataManager(Context context) {
        if (null != context) {
            mResolver = context.getContentResolver();
        }
        mHandlerThread = new HandlerThread("send_data");
        mHandlerThread.start();
        if (mHandlerThread.getLooper() != null) {
            mHandler = new Handler(mHandlerThread.getLooper());
        }
    }

    public void sendAppData(String event, ContentValues values) {
        // The switch is read on the caller's thread at call time; when it is off nothing is queued
        // and no callback runs.
        if (getUESwitch()) {
            sendData(SendType.APP, event, values, null);
        } else {
            Log.v(TAG, "sendAppData: User Experience switch  is false");
        }
    }

    public void sendAppData(String event, ContentValues values, CallBack callBack) {
        if (getUESwitch()) {
            sendData(SendType.APP, event, values, callBack);
        } else {
            Log.v(TAG, "sendAppData: User Experience switch  is false");
        }
    }

    private void sendData(final SendType sendType, String event, ContentValues values,
                          final CallBack callBack) {
        if (values == null) {
            values = new ContentValues();
        }
        // The caller's own ContentValues gets the Event key here and a timestamp later on the
        // worker thread, so callers should not reuse or change it after the call.
        values.put(KEY_EVENT, event);
        sendData(sendType, values, callBack);
    }

    private void sendData(final SendType sendType, final ContentValues values,
                          final CallBack callBack) {
        Handler handler = mHandler;
        // With no handler the record is dropped and the callback is never called.
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    boolean result = sendDataInner(sendType, values);
                    if (callBack != null) {
                        // Runs on the "send_data" thread, not on the caller's thread.
                        callBack.onResult(result);
                    }
                }
            });
        }
    }

    private boolean sendDataInner(SendType sendType, ContentValues values) {
        // Picks the provider path from the send type; the public methods use only APP.
        String sendURI = sendType == SendType.APP ? UE_APP_URI
                : sendType == SendType.FW ? UE_PLT_URI : sendType == SendType.SPL ? UE_SPL_URI :
                UE_URI;
        try {
            // A timestamp supplied by the caller wins; otherwise the insert time is used.
            if (!values.containsKey(KEY_TIMESTAMP)) {
                values.put(KEY_TIMESTAMP, System.currentTimeMillis());
            }
            if (null == mResolver) {
                Log.e(TAG, "mResolver is null ,return false!");
                return false;
            }
            mResolver.insert(Uri.parse(sendURI), values);
            return true;
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "no UE installed", e);
        } catch (SecurityException e) {
            Log.e(TAG, "no permission", e);
        }
        return false;
    }

    /**
     * Reads a system property through reflection on android.os.SystemProperties.get. It passes ""
     * as that method's default, so an unset key returns "" and defaultValue is returned only when
     * the reflective call throws.
     */
    public static String getProperty(String key, String defaultValue) {
        String value = defaultValue;
        try {
            Class<?> classType = Class.forName("android.os.SystemProperties");
            Method getMethod = classType
                    .getMethod("get", String.class, String.class);
            value = (String) getMethod.invoke(classType, key, "");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            return value;
        }
    }

    private boolean getUESwitch() {
        String backgroundValue = getProperty(PROPERTY_BACKGROUND_DATA, "");
        // Only the exact string "true" turns sending on; an empty, unset or other value keeps it
        // off.
        if (!TextUtils.isEmpty(backgroundValue)) {
            return backgroundValue.equals("true");
        } else {
            return false;
        }
    }

    public interface CallBack {
        void onResult(boolean result);
    }
}
