/*
 * Carries one Miracast sink across Binder. Only the nine primary fields travel in the parcel, in
 * the same order on both sides. When the parcel constructor reads them, it copies them into the
 * alias fields, so both sets of names agree after a read. getItemId turns the address into a list
 * item id.
 */
package com.motorola.mobiledesktop.core.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A Wi-Fi Display (Miracast sink) as the core reports it. The screens read some fields under a
 * second name (name, address, macAddress, available, saved, recommended); a display read from a
 * parcel carries the same value under both names.
 */
public class MotoWifiDisplay implements Parcelable {
    public String deviceName;
    public String deviceAddress;
    public boolean isAvailable;
    public boolean canConnect;
    public boolean isRemembered;
    public boolean isPreferred;
    public boolean isTitle;
    public boolean wireless;
    public boolean compat;

    /**
     * Alias fields are never written to the parcel. On a default-constructed instance they stay
     * null or false until set, and values set only here are lost after a round trip through a
     * parcel.
     */
    public String name;
    public String address;
    public String macAddress;
    public boolean available;
    public boolean saved;
    public boolean recommended;

    public MotoWifiDisplay() {
    }

    protected MotoWifiDisplay(Parcel in) {
        deviceName = in.readString();
        deviceAddress = in.readString();
        isAvailable = in.readInt() != 0;
        canConnect = in.readInt() != 0;
        isRemembered = in.readInt() != 0;
        isPreferred = in.readInt() != 0;
        isTitle = in.readInt() != 0;
        wireless = in.readInt() != 0;
        compat = in.readInt() != 0;
        name = deviceName;
        address = deviceAddress;
        // macAddress is filled from deviceAddress, so it holds the same string as address.
        macAddress = deviceAddress;
        available = isAvailable;
        saved = isRemembered;
        recommended = isPreferred;
    }

    /**
     * The String hash is widened to long, and a null address gives 0. Two addresses with equal
     * hashes get the same id.
     */
    public long getItemId() {
        return deviceAddress == null ? 0 : deviceAddress.hashCode();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only deviceName through compat are written; the receiving side rebuilds the aliases from
        // them.
        dest.writeString(deviceName);
        dest.writeString(deviceAddress);
        dest.writeInt(isAvailable ? 1 : 0);
        dest.writeInt(canConnect ? 1 : 0);
        dest.writeInt(isRemembered ? 1 : 0);
        dest.writeInt(isPreferred ? 1 : 0);
        dest.writeInt(isTitle ? 1 : 0);
        dest.writeInt(wireless ? 1 : 0);
        dest.writeInt(compat ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MotoWifiDisplay> CREATOR = new Creator<MotoWifiDisplay>() {
        @Override
        public MotoWifiDisplay createFromParcel(Parcel in) {
            return new MotoWifiDisplay(in);
        }

        @Override
        public MotoWifiDisplay[] newArray(int size) {
            return new MotoWifiDisplay[size];
        }
    };

    @Override
    public String toString() {
        return "MotoWifiDisplay{" + deviceName + ", " + deviceAddress + ", available=" + isAvailable
                + ", remembered=" + isRemembered + '}';
    }
}
