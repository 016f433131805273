/*
 * Holds one device's id, address list, name, type code and source code, and moves it between
 * processes as a Parcelable or to and from a JSONObject under fixed "fs_" keys. The Parcel
 * constructor reads the fields in exactly the order writeToParcel writes them. deviceState holds a
 * DEVICE_STATE_ value set through its setter and is not written to the Parcel or the JSON.
 * isMyDevice decides ownership from the source code alone.
 */
package com.syteza.continuity.board;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * FS设备信息
 */
public class FSDeviceInfo implements Parcelable {
    private static final String TAG = "FSDeviceInfo";

    /**
     * Type codes stored in deviceType and written under fs_device_type.
     */
    public static final int DEVICE_TYPE_ANDROID_PHONE = 1;
    public static final int DEVICE_TYPE_ANDROID_TABLET = 2;
    public static final int DEVICE_TYPE_WINDOWS = 3;
    public static final int DEVICE_TYPE_UNSUPPORTED = 4;

    /**
     * Source codes stored in deviceFrom; isMyDevice treats DEVICE_FROM_UDC as the own-device case.
     */
    public static final int DEVICE_FROM_LDPP = 1;
    public static final int DEVICE_FROM_UDC = 2;

    /** 普通状态的设备 */
    public static final int DEVICE_STATE_NORMAL = 96;

    /** 等待中的设备 */
    public static final int DEVICE_STATE_WAIT = 97;

    /** 正在连接的设备 */
    public static final int DEVICE_STATE_CONNECTING = 98;

    /** 已经连接的设备 */
    public static final int DEVICE_STATE_CONNECTED = 99;

    public int getDeviceState() {
        return deviceState;
    }

    public void setDeviceState(int deviceState) {
        this.deviceState = deviceState;
    }

    /**
     * Defaults to 0, which matches none of the DEVICE_STATE_ values, until setDeviceState is
     * called; a copy made from a Parcel therefore starts at 0.
     */
    private int deviceState;

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getUniqueId() { return this.uniqueId; }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceName() { return deviceName; }

    public void setDeviceType(int deviceType) { this.deviceType = deviceType; }

    public int getDeviceType() { return deviceType; }

    public void setDeviceFrom(int deviceFrom) {
        this.deviceFrom = deviceFrom;
    }

    public int getDeviceFrom() {
        return deviceFrom;
    }

    public List<NetworkInfoEntry> getNetworkInfoList() {
        return networkInfoList;
    }

    private String uniqueId;

    private List<NetworkInfoEntry> networkInfoList;

    private String deviceName;

    private int deviceType;

    private int deviceFrom;

    /**
     * The list reference is kept exactly as passed in.
     */
    public FSDeviceInfo(String uniqueId, List<NetworkInfoEntry> networkInfoList, String deviceName, int deviceType, int deviceFrom) {
        this.uniqueId = uniqueId;
        this.networkInfoList = networkInfoList;
        this.deviceName = deviceName;
        this.deviceType = deviceType;
        this.deviceFrom = deviceFrom;
    }

    /**
     * Must read in the same order as writeToParcel; a mismatch would shift every later field.
     */
    protected FSDeviceInfo(Parcel in) {
        uniqueId = in.readString();
        // Passing the entry class's loader lets the NetworkInfoEntry values written by writeList
        // be rebuilt; the result is an ArrayList whatever list type was written.
        networkInfoList = in.readArrayList(NetworkInfoEntry.class.getClassLoader());
        deviceName = in.readString();
        deviceType = in.readInt();
        deviceFrom = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uniqueId);
        dest.writeList(networkInfoList);
        dest.writeString(deviceName);
        dest.writeInt(deviceType);
        dest.writeInt(deviceFrom);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "FSDeviceInfo{" +
                "uniqueId='" + uniqueId + '\'' +
                ", networkInfoList ='" + networkInfoList + '\'' +
                ", deviceType=" + deviceType +
                ", deviceFrom=" + deviceFrom +
                '}';
    }

    private static final String KEY_UNIQUE_ID = "fs_unique_id";

    private static final String KEY_ADDRESS_INFO = "fs_address_info";

    private static final String KEY_DEVICE_NAME = "fs_device_name";

    private static final String KEY_DEVICE_TYPE = "fs_device_type";

    private static final String KEY_DEVICE_FROM = "fs_device_from";

    /**
     * 从json转成设备信息
     * eg: { "fs_unique_id": "xfsfrfvfdvfddfdrfsbfdasdfsvg22", // string 设备唯一id
     * "fs_address_info": ["192.168.16.1","203.0.113.21"], // 设备地址列表
     * "fs_device_name": "sample_android",// string 设备名称
     * "fs_device_type": FSDeviceInfo#DEVICE_TYPE_ANDROID_PHONE,
     * "fs_device_from": FSDeviceInfo#DEVICE_FROM_LDPP,
     * }
     *
     * @param json 数据json
     * @return 设备信息,json为null或解析失败时返回null
    */
    public static FSDeviceInfo fromJSONObject(JSONObject json) {
        // A null input returns null instead of throwing.
        if (json == null) {
            return null;
        }
        try {
            // A missing key or an unreadable type raises JSONException, and an fs_address_info
            // value that cannot be cast to List raises ClassCastException; both are logged and
            // give null.
            return new FSDeviceInfo(
                    json.getString(KEY_UNIQUE_ID), (List<NetworkInfoEntry>) json.get(KEY_ADDRESS_INFO), json.getString(KEY_DEVICE_NAME),
                    json.getInt(KEY_DEVICE_TYPE), json.getInt(KEY_DEVICE_FROM));
        } catch (JSONException | ClassCastException ex) {
            Log.e(TAG, ex.getMessage(), ex);
            return null;
        }
    }

    /**
     * 转JSON
     */
    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.put(KEY_UNIQUE_ID, getUniqueId());
            json.put(KEY_ADDRESS_INFO, getNetworkInfoList());
            json.put(KEY_DEVICE_NAME, getDeviceName());
            json.put(KEY_DEVICE_TYPE, getDeviceType());
            json.put(KEY_DEVICE_FROM, getDeviceFrom());
        } catch (JSONException ex) {
            Log.e(TAG, ex.getMessage(), ex);
            // Rethrown as the unchecked IllegalArgumentException so callers need no try block.
            throw new IllegalArgumentException(ex.getMessage(), ex);
        }
        return json;
    }

    /**
     * The factory Android looks up by the name CREATOR to rebuild instances, and arrays of them,
     * from a Parcel.
     */
    public static final Creator<FSDeviceInfo> CREATOR = new Creator<FSDeviceInfo>() {
        @Override
        public FSDeviceInfo createFromParcel(Parcel in) {
            return new FSDeviceInfo(in);
        }

        @Override
        public FSDeviceInfo[] newArray(int size) {
            return new FSDeviceInfo[size];
        }
    };

    /**
     * 是否是自己的设备
     */
    public boolean isMyDevice() {
        // True only when deviceFrom equals DEVICE_FROM_UDC; LDPP and any other value give false.
        return DEVICE_FROM_UDC == getDeviceFrom();
    }

    public static final int VERSION = 1;
}
