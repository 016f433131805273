/*
 * Bundles an on/off flag with a platform SoftApConfiguration so that both can be sent through a
 * Parcel. writeToParcel and the Parcel constructor must handle the same fields in the same order:
 * the flag byte first, then the nested parcelable.
 */
package com.motorola.mobiledesktop.manager.bean;

import android.net.wifi.SoftApConfiguration;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A class representing a user's settings for the softap.
 */
public class UserSoftApConfiguration implements Parcelable {

    /**
     * Written as a single byte, 1 for true and 0 for false; reading treats any non-zero byte as
     * true.
     */
    public final boolean enabled;

    public final SoftApConfiguration softApConfiguration;

    public UserSoftApConfiguration(boolean enabled, SoftApConfiguration softApConfiguration) {
        this.enabled = enabled;
        this.softApConfiguration = softApConfiguration;
    }

    @Override
    public String toString() {
        return "enabled: " + enabled + " configuration: " + softApConfiguration;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeParcelable(softApConfiguration, flags);
    }

    /**
     * Reads the fields in the exact order writeToParcel wrote them. It passes
     * SoftApConfiguration's class loader so the nested object can be rebuilt.
     */
    protected UserSoftApConfiguration(Parcel in) {
        enabled = in.readByte() != 0;
        softApConfiguration = in.readParcelable(SoftApConfiguration.class.getClassLoader());
    }

    /**
     * Used by the platform to rebuild instances from a Parcel, so it must stay public static and
     * be named CREATOR.
     */
    public static final Parcelable.Creator<UserSoftApConfiguration> CREATOR = new Parcelable.Creator<UserSoftApConfiguration>() {
        @Override
        public UserSoftApConfiguration createFromParcel(Parcel in) {
            return new UserSoftApConfiguration(in);
        }

        @Override
        public UserSoftApConfiguration[] newArray(int size) {
            return new UserSoftApConfiguration[size];
        }
    };

}
