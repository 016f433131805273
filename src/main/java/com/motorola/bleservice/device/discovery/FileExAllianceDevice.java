/*
 * Parcelable record of one discovered device, with identity, name, address, version and
 * signal-strength fields that are written and read back in a fixed order.
 */
package com.motorola.bleservice.device.discovery;

import android.os.Parcel;
import android.os.Parcelable;

public class FileExAllianceDevice implements Parcelable {
    private short manufacturerId;

    private short status;
    private String deviceId;
    private short type;
    private String nickname;
    private boolean fullName;
    private String bluetoothAddress;

    private short version;
    private int rssi;


    /**
     * Leaves every field at its Java default: zero numbers, false and null strings.
     */
    public FileExAllianceDevice() {
    }



    /**
     * Shorts travel as ints and are narrowed back with a cast, so a value written from a short
     * comes back unchanged. The boolean travels as one byte, and any nonzero byte reads as true.
     * The read order must match writeToParcel exactly, or every later field shifts.
     */
    protected FileExAllianceDevice(Parcel in) {
        manufacturerId = (short)in.readInt();
        status = (short)in.readInt();
        deviceId = in.readString();
        type = (short)in.readInt();
        nickname = in.readString();
        fullName = in.readByte() != 0 ;
        bluetoothAddress = in.readString();
        version = (short)in.readInt();
        rssi = in.readInt();
    }



    public String toString() {
        final StringBuilder sb = new StringBuilder("{");
        sb.append("manufacturerId=").append(manufacturerId);
        sb.append(", status=").append(status);
        sb.append(", deviceId=").append(deviceId);
        sb.append(", type=").append(type);
        sb.append(", nickname=").append(nickname);
        sb.append(", fullName=").append(fullName);
        sb.append(", bluetoothAddress=").append(bluetoothAddress);
        sb.append(", version=").append(version);
        sb.append(", rssi=").append(rssi);
        sb.append("}");
        return sb.toString();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Widening each short to int keeps its sign, so, for example, -1 is written as -1 and the
        // constructor's cast returns -1.
        dest.writeInt(manufacturerId);
        dest.writeInt(status);
        dest.writeString(deviceId);
        dest.writeInt(type);
        dest.writeString(nickname);
        dest.writeByte((byte) (fullName ? 1 : 0));
        dest.writeString(bluetoothAddress);
        dest.writeInt(version);
        dest.writeInt(rssi);
    }

    public static final Creator<FileExAllianceDevice> CREATOR = new Creator<FileExAllianceDevice>() {
        @Override
        public FileExAllianceDevice createFromParcel(Parcel in) {
            return new FileExAllianceDevice(in);
        }

        @Override
        public FileExAllianceDevice[] newArray(int size) {
            return new FileExAllianceDevice[size];
        }
    };
}
