package com.lenovo.hecplatform.sdk.app.types

import android.os.Parcel
import android.os.Parcelable

data class DeviceFilter(
        /**
         * If set to true, then only devices that are currently online are shown.
         */
        val onlineOnly: Boolean) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Written as one int, 1 for true and 0 for false. createFromParcel treats any nonzero value as
     * true.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(if (onlineOnly) 1 else 0)
    }

    companion object {
        /**
         * Creator required for class implementing the parcelable interface.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<DeviceFilter> = object : Parcelable.Creator<DeviceFilter> {
            override fun createFromParcel(`in`: Parcel): DeviceFilter {
                return DeviceFilter(`in`.readInt() != 0);
            }

            override fun newArray(size: Int): Array<DeviceFilter?> {
                return arrayOfNulls(size)
            }
        }
    }
}
