/*
 * Parcels a network address and interface name as two nullable strings, written and read in the
 * same order. DeviceDiscoveryResultV2 nests these entries inline in its own parcel, so changing
 * this layout changes that one too.
 */
package com.lenovo.hecplatform.sdk.app.types

import android.os.Parcel
import android.os.Parcelable

data class NetworkEntry(
        val address: String?,
        val interfaceName: String?) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(address)
        out.writeString(interfaceName)
    }

    companion object {
        /**
         * Creator required for class implementing the parcelable interface.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<NetworkEntry> = object : Parcelable.Creator<NetworkEntry> {
            override fun createFromParcel(`in`: Parcel): NetworkEntry {
                // Kotlin evaluates arguments left to right, so the first string read becomes the
                // address.
                return NetworkEntry(`in`.readString(), `in`.readString())
            }

            override fun newArray(size: Int): Array<NetworkEntry?> {
                return arrayOfNulls(size)
            }
        }
    }
}
