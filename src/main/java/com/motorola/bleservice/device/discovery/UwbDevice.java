/*
 * Carries one device's UWB MAC address, Bluetooth address, name, full-name flag and rssi across
 * process boundaries as a Parcelable. It can be created only from a parcel through CREATOR, and
 * the read order in the Parcel constructor must match the write order in writeToParcel.
 */
package com.motorola.bleservice.device.discovery;

import android.os.Parcel;
import android.os.Parcelable;

public class UwbDevice implements Parcelable {

    public static final Parcelable.Creator<UwbDevice> CREATOR
            = new Parcelable.Creator<UwbDevice>() {
        @Override
        public UwbDevice createFromParcel(Parcel in) {
            return new UwbDevice(in);
        }

        @Override
        public UwbDevice[] newArray(int size) {
            return new UwbDevice[size];
        }
    };
    private String uwbMacAddress;
    private String bluetoothAddress;
    private String deviceName;
    private boolean fullName;
    private int rssi;

    /**
     * Reads in the same order writeToParcel writes; the boolean arrives as one byte, and any
     * non-zero value reads as true.
     */
    protected UwbDevice(Parcel in) {
        uwbMacAddress = in.readString();
        bluetoothAddress = in.readString();
        deviceName = in.readString();
        fullName = in.readByte() != 0;
        rssi = in.readInt();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("{mUwbMacAddress=");
        sb.append(uwbMacAddress);
        sb.append(", mBluetoothAddress=");
        sb.append(bluetoothAddress);
        sb.append(", mDeviceName=");
        sb.append(deviceName);
        sb.append(", isFullName=");
        sb.append(fullName);
        sb.append(", rssi=");
        sb.append(rssi);
        sb.append("}");
        return sb.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uwbMacAddress);
        dest.writeString(bluetoothAddress);
        dest.writeString(deviceName);
        // Encodes fullName as 1 or 0 so that the reader's non-zero test restores it.
        dest.writeByte((byte) (fullName ? 1 : 0));
        dest.writeInt(rssi);
    }
}
