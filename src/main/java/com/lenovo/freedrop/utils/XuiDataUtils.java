/*
 * Builds the ContentValues records for the receive-dialog and transfer-status events and hands
 * them to XuiDataManager, which sends them only while its switch is on. It also supplies helpers
 * for the device model with whitespace removed and for mapping a Platform to a device type code.
 */
package com.lenovo.freedrop.utils;

import android.content.ContentValues;
import android.content.Context;
import android.os.Build;

import com.lenovo.hecplatform.sdk.app.types.Platform;

public class XuiDataUtils {
    private static final String TAG = "FreeDrop:" + XuiDataUtils.class.getSimpleName();
    /**
     * Numeric codes placed into the records as field values.
     */
    public static final int ZUI_FILE_TRANSFER = 2;
    public static final int FILE_TRANSFER_PLUGIN = 3;

    public static final int TRANSFER_LEAGUE = 1;

    /**
     * Device type codes returned by getDeviceTypeFromOs and stored under the "device" key.
     */
    public static final int PC = 1;
    public static final int PHONE = 2;
    public static final int PAD = 3;

    public static final int NOT_SAME_ID = 0;
    public static final int SAME_ID = 1;

    public static final int SENDER = 1;
    public static final int RECEIVER = 1;

    public static final int TRANSFER_SUCCESS = 1;
    public static final int TRANSFER_FAIL = 2;

    public static final int VALUE_1 = 1;
    public static final int VALUE_2 = 2;
    public static final int VALUE_3 = 3;
    public static final int VALUE_4 = 4;
    public static final int VALUE_5 = 5;
    public static final int VALUE_6 = 6;
    public static final int VALUE_7 = 7;
    public static final int VALUE_8 = 8;
    public static final int VALUE_ON = 1;
    public static final int VALUE_OFF = 0;
    public static final String VALUE_NA = "NA";

    /**
     * Event names written under the Event key of each record.
     */
    public static final String KEY_EVENT_RECEIVE_DIALOG = "ZFS113";
    public static final String KEY_EVENT_TRANSFER_OVER_STATUS = "ZFS114";

    public static final String KEY_1 = "key1";
    public static final String KEY_2 = "key2";
    public static final String KEY_TYPE = "type";
    public static final String KEY_STATUS = "status";
    public static final String KEY_TYPE_1 = "type1";
    public static final String KEY_TYPE_2 = "type2";
    public static final String KEY_MODEL = "model";
    public static final String KEY_PKG = "pkg";
    public static final String KEY_TIMESTAMP = "timestamp";

    /**
     * Column names of the transfer-status record; note "status" and "type" match KEY_STATUS and
     * KEY_TYPE.
     */
    public static final String TYPE_ROLE = "act";
    public static final String TYPE_DEVICE_TYPE = "device";
    public static final String TYPE_SAME_ID = "account";
    public static final String TYPE_TRANSFER_STATUS = "status";
    public static final String TYPE_TRANSFER_PASSAGE = "type";
    public static final String TYPE_FILE_LENGTH = "size";
    public static final String TYPE_DEVICE_MODEL = "device_model";
    public static final String TYPE_START_TIME = "starttime";
    public static final String TYPE_END_TIME = "endtime";

    /**
     * Record holds "type" and "device"; the manager then adds Event and timestamp.
     */
    public static void sendReceiveFileTransferDialog(Context context, int type, int deviceType) {
        ContentValues values = new ContentValues();
        values.put(XuiDataUtils.KEY_TYPE, type);
        values.put(XuiDataUtils.TYPE_DEVICE_TYPE, deviceType);
        XuiDataManager.getInstance(context)
                .sendAppData(KEY_EVENT_RECEIVE_DIALOG, values);
    }

    /**
     * role goes into "act" and deviceType into "device". The Long arguments may be null;
     * ContentValues stores the null as is.
     */
    public static void sendTransferStatus(Context context, int role, int deviceType,
            boolean sameID, int status, int type, Long fileSize, Long startTime, Long endTime) {
        ContentValues values = new ContentValues();
        values.put(TYPE_ROLE, role);
        values.put(TYPE_DEVICE_TYPE, deviceType);
        // The boolean is stored as 1 (SAME_ID) or 0 (NOT_SAME_ID).
        values.put(TYPE_SAME_ID, sameID ? SAME_ID : NOT_SAME_ID);
        values.put(TYPE_TRANSFER_STATUS, status);
        values.put(TYPE_TRANSFER_PASSAGE, type);
        values.put(TYPE_FILE_LENGTH, fileSize);
        // Every record carries this device's model, with whitespace removed.
        values.put(TYPE_DEVICE_MODEL, getModel());
        values.put(TYPE_START_TIME, startTime);
        values.put(TYPE_END_TIME, endTime);
        XuiDataManager.getInstance(context).sendAppData(KEY_EVENT_TRANSFER_OVER_STATUS, values);
    }

    public static String getModel() {
        String model = Build.MODEL;
        if (model != null) {
            // The pattern removes every whitespace run anywhere, not only at the ends, e.g. "
            // Model A 12 " becomes "ModelA12".
            model = model.trim().replaceAll("\\s*", "");
        } else {
            model = "";
        }
        return model;
    }

    /**
     * Null values make the manager create an empty record, so the row holds only Event and
     * timestamp.
     */
    public static void sendAppData(Context context, String key) {
        XuiDataManager.getInstance(context).sendAppData(key, null);
    }

    public static void sendAppData(Context context, String key, ContentValues values) {
        XuiDataManager.getInstance(context).sendAppData(key, values);
    }

    /**
     * The callback runs on the manager's worker thread, and not at all when the switch is off.
     */
    public static void sendAppData(Context context, String key, ContentValues values,
                                   XuiDataManager.CallBack callBack) {
        XuiDataManager.getInstance(context).sendAppData(key, values, callBack);
    }

    /**
     * Tablet maps to PAD, Laptop, Desktop and Notebook to PC, Mobile to PHONE, and any other
     * platform to 0; a null platform throws NullPointerException at the switch.
     */
    public static int getDeviceTypeFromOs(Platform platform) {
        final int value;
        switch (platform) {
            case Tablet:
                value = XuiDataUtils.PAD;
                break;
            case Laptop:
            case Desktop:
            case Notebook:
                value = XuiDataUtils.PC;
                break;
            case Mobile:
                value = XuiDataUtils.PHONE;
                break;
            default:
                value = 0;
                break;
        }
        return value;
    }
}
