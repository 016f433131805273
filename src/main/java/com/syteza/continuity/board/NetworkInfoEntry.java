/*
 * An immutable record of one network address, its interface name and an int IP type, passed
 * between components as a Parcelable. The constants give the known type codes.
 */
package com.syteza.continuity.board;

import android.os.Parcel;
import android.os.Parcelable;

public class NetworkInfoEntry implements Parcelable {
    private String address;// "192.168.1.105"
    private String interfaceName; //"wlan0"
    private int ipType;

    /**
     * Nothing checks ipType against these constants; any int is stored and parcelled as given.
     */
    public static final int IP_TYPE_ETH = 5;
    public static final int IP_TYPE_LDPP = 4;
    public static final int IP_TYPE_USB = 2;
    public static final int IP_TYPE_WIFI = 1;
    public static final int IP_TYPE_WIFI_DIRECT = 3;
    public static final int IP_TYPE_OTHERS = 5;

    public String getAddress() {
        return address;
    }

    public String getInterfaceName() {
        return interfaceName;
    }

    public int getIpType() {
        return ipType;
    }


    public NetworkInfoEntry(String address, String interfaceName, int ipType){
        this.address = address;
        this.interfaceName = interfaceName;
        this.ipType = ipType;
    }

    /**
     * Reads address, interfaceName and ipType in the same order writeToParcel writes them, so the
     * two methods must change together.
     */
    protected NetworkInfoEntry(Parcel in) {
        address = in.readString();
        interfaceName = in.readString();
        ipType = in.readInt();
    }

    /**
     * The framework looks up this field by the name CREATOR to rebuild entries from a parcel.
     */
    public static final Creator<NetworkInfoEntry> CREATOR = new Creator<NetworkInfoEntry>() {
        @Override
        public NetworkInfoEntry createFromParcel(Parcel in) {
            return new NetworkInfoEntry(in);
        }

        @Override
        public NetworkInfoEntry[] newArray(int size) {
            return new NetworkInfoEntry[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(address);
        parcel.writeString(interfaceName);
        parcel.writeInt(ipType);
    }
    @Override
    public String toString() {
        return "NetworkInfoEntry{" +
                "address='" + address + '\'' +
                ", interfaceName='" + interfaceName + '\'' +
                ", ipType=" + ipType +
                '}';
    }
}
