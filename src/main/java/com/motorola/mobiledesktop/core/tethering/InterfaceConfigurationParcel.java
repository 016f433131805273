/*
 * Moves one interface configuration across Binder: the name, hardware address, IPv4 address,
 * prefix length and a string array of flags. The array is the last field on both sides and may be
 * null.
 */
package com.motorola.mobiledesktop.core.tethering;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Configuration of a network interface handed to the core (netd's InterfaceConfigurationParcel).
 */
public class InterfaceConfigurationParcel implements Parcelable {
    public String ifName;
    public String hwAddr;
    public String ipv4Addr;
    public int prefixLength;
    public String[] flags;

    public InterfaceConfigurationParcel() {
    }

    protected InterfaceConfigurationParcel(Parcel in) {
        ifName = in.readString();
        hwAddr = in.readString();
        ipv4Addr = in.readString();
        prefixLength = in.readInt();
        // createStringArray returns null when null was written, so flags can be null after a read.
        flags = in.createStringArray();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ifName);
        dest.writeString(hwAddr);
        dest.writeString(ipv4Addr);
        dest.writeInt(prefixLength);
        // this.flags is needed because the method parameter named flags hides the field; without
        // it the int would be written.
        dest.writeStringArray(this.flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<InterfaceConfigurationParcel> CREATOR = new Creator<InterfaceConfigurationParcel>() {
        @Override
        public InterfaceConfigurationParcel createFromParcel(Parcel in) {
            return new InterfaceConfigurationParcel(in);
        }

        @Override
        public InterfaceConfigurationParcel[] newArray(int size) {
            return new InterfaceConfigurationParcel[size];
        }
    };
}
