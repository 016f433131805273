/*
 * Holds one device's name, integer type and four identifier strings as a value that Android can
 * carry between processes through Parcelable. The Parcel constructor rebuilds an instance by
 * reading the fields in the same sequence that writeToParcel writes them, and CREATOR is how the
 * framework calls that constructor.
 */
package com.lenovo.freedrop;

import android.os.Parcel;
import android.os.Parcelable;

public class DeviceInfo implements Parcelable {
    private String mBleMac;
    private String mBluetoothMac;
    private String mDeviceName;
    private String mDeviceMac;

    private int mDeviceType;

    public DeviceInfo(String deviceMac, String bleMac, String bluetoothMac, String deviceName, int deviceType) {
        this.mDeviceMac = deviceMac;
        this.mBleMac = bleMac;
        this.mBluetoothMac = bluetoothMac;
        this.mDeviceName = deviceName;
        this.mDeviceType = deviceType;
    }

    /**
     * Reads in the exact order writeToParcel writes: device MAC, BLE MAC, Bluetooth MAC, name,
     * then type. Reordering either side shifts values silently into the wrong fields, because
     * strings carry no field tags.
     */
    protected DeviceInfo(Parcel in) {
        mDeviceMac = in.readString();
        mBleMac = in.readString();
        mBluetoothMac = in.readString();
        mDeviceName = in.readString();
        mDeviceType = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mDeviceMac);
        dest.writeString(mBleMac);
        dest.writeString(mBluetoothMac);
        dest.writeString(mDeviceName);
        dest.writeInt(mDeviceType);
    }

    public static final Creator<DeviceInfo> CREATOR = new Creator<DeviceInfo>() {
        @Override
        public DeviceInfo createFromParcel(Parcel in) {
            return new DeviceInfo(in);
        }

        @Override
        public DeviceInfo[] newArray(int size) {
            return new DeviceInfo[size];
        }
    };

    public String getDeviceName() {
        return mDeviceName;
    }

    public String getDeviceMac() {
        return mDeviceMac;
    }

    public String getBleMac() {
        return mBleMac;
    }

    public String getBluetoothMac() {
        return mBluetoothMac;
    }

    public int getDeviceType() {
        return mDeviceType;
    }

    @Override
    public int describeContents() {
        // Zero because no file descriptors are written into the parcel.
        return 0;
    }
}
