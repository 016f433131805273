/*
 * Carries one display's id, name and address across Binder as a Parcelable. The parcel constructor
 * reads id, name and address in the same order writeToParcel writes them; changing one order
 * without the other would misread every later field.
 */
package com.motorola.mobiledesktop.core.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A display the core manages; address is the sink's address for a Wi-Fi Display.
 */
public class MotoDisplay implements Parcelable {
    public int displayId;
    public String name;
    public String address;

    /**
     * Leaves displayId 0 and both strings null; writeString accepts null and readString gives it
     * back as null.
     */
    public MotoDisplay() {
    }

    protected MotoDisplay(Parcel in) {
        displayId = in.readInt();
        name = in.readString();
        address = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(displayId);
        dest.writeString(name);
        dest.writeString(address);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MotoDisplay> CREATOR = new Creator<MotoDisplay>() {
        @Override
        public MotoDisplay createFromParcel(Parcel in) {
            return new MotoDisplay(in);
        }

        @Override
        public MotoDisplay[] newArray(int size) {
            return new MotoDisplay[size];
        }
    };
}
