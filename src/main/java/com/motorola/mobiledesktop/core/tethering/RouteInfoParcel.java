/*
 * Moves one route across Binder: destination, interface name, next hop and MTU. Both parcel
 * methods use that order. The three strings may be null, and mtu defaults to 0.
 */
package com.motorola.mobiledesktop.core.tethering;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A route handed to the core (netd's RouteInfoParcel).
 */
public class RouteInfoParcel implements Parcelable {
    public String destination;
    public String ifName;
    public String nextHop;
    public int mtu;

    public RouteInfoParcel() {
    }

    protected RouteInfoParcel(Parcel in) {
        destination = in.readString();
        ifName = in.readString();
        nextHop = in.readString();
        // mtu is the only int and comes last; a reader expecting another order would take string
        // bytes as the MTU.
        mtu = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(destination);
        dest.writeString(ifName);
        dest.writeString(nextHop);
        dest.writeInt(mtu);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RouteInfoParcel> CREATOR = new Creator<RouteInfoParcel>() {
        @Override
        public RouteInfoParcel createFromParcel(Parcel in) {
            return new RouteInfoParcel(in);
        }

        @Override
        public RouteInfoParcel[] newArray(int size) {
            return new RouteInfoParcel[size];
        }
    };
}
