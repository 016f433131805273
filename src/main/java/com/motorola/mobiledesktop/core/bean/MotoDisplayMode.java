/*
 * Moves a display mode (width, height, refresh rate, density) across Binder. Both parcel methods
 * use the order width, height, refreshRate, density. isSameAs compares modes while ignoring
 * density.
 */
package com.motorola.mobiledesktop.core.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A display mode as the core reports it: size in pixels, refresh rate and density.
 */
public class MotoDisplayMode implements Parcelable {
    public int width;
    public int height;
    public float refreshRate;
    public float density;

    /**
     * density is not a parameter and stays 0.0 until a caller assigns it or the mode is read from
     * a parcel.
     */
    public MotoDisplayMode(int width, int height, float refreshRate) {
        this.width = width;
        this.height = height;
        this.refreshRate = refreshRate;
    }

    protected MotoDisplayMode(Parcel in) {
        width = in.readInt();
        height = in.readInt();
        refreshRate = in.readFloat();
        density = in.readFloat();
    }

    /** Same size and refresh rate. */
    public boolean isSameAs(MotoDisplayMode other) {
        // Float.compare treats NaN as equal to NaN and 0.0 as unequal to -0.0, unlike ==. Density
        // is ignored, so 1920x1080@60 with density 2 and with density 3 compare as the same.
        return other != null && width == other.width && height == other.height
                && Float.compare(refreshRate, other.refreshRate) == 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeFloat(refreshRate);
        dest.writeFloat(density);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MotoDisplayMode> CREATOR = new Creator<MotoDisplayMode>() {
        @Override
        public MotoDisplayMode createFromParcel(Parcel in) {
            return new MotoDisplayMode(in);
        }

        @Override
        public MotoDisplayMode[] newArray(int size) {
            return new MotoDisplayMode[size];
        }
    };

    @Override
    public String toString() {
        return "MotoDisplayMode{" + width + "x" + height + "@" + refreshRate + ", density=" + density + '}';
    }
}
