/*
 * Flattens a discovered device's details into an Android Parcel and rebuilds them from one. A
 * Parcel carries no field names, so createFromParcel must read fields in exactly the order
 * writeToParcel writes them. Nullable lists, booleans and the platform get an int flag first, 1
 * for present and 0 for null. Strings and the date rely on the Parcel's own null handling.
 */
package com.lenovo.hecplatform.sdk.app.types

import android.os.Parcel
import android.os.Parcelable
import java.util.Date
import java.util.UUID

data class DeviceDiscoveryResultV2(
        val deviceId: String,
        val deviceName: String?,
        val networkInformation: List<NetworkEntry>?,
        val providedFunctionality: List<UUID>?,
        val lastTimeOnline: Date?,
        val online: Boolean?,
        val platform: Platform?,
        val os: String?,
        val currentDevice: Boolean?) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Any change to the order or encoding here must be mirrored in createFromParcel, or every
     * later field is read from the wrong position.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(deviceId)
        out.writeString(deviceName)
        // A list becomes the flag 1, its size, then each element; two network entries give 1, 2,
        // then two address/interface string pairs, while a null list is a single 0.
        if (networkInformation != null) {
            out.writeInt(1)
            out.writeInt(networkInformation!!.size)
            for (networkEntry in networkInformation!!) {
                networkEntry.writeToParcel(out, flags)
            }
        } else {
            out.writeInt(0)
        }
        if (providedFunctionality != null) {
            out.writeInt(1)
            out.writeInt(providedFunctionality!!.size)
            for (pF in providedFunctionality!!) {
                out.writeSerializable(pF)
            }
        } else {
            out.writeInt(0)
        }
        out.writeSerializable(lastTimeOnline)
        // A present boolean takes two ints (false is 1, 0 and true is 1, 1), while null is a
        // single 0.
        if (online != null) {
            out.writeInt(1)
            out.writeInt(if (online!!) 1 else 0)
        } else {
            out.writeInt(0)
        }
        if (platform != null) {
            out.writeInt(1)
            // The platform travels as its constant name, so renaming a Platform constant breaks
            // reading parcels written under the old name.
            out.writeString(platform!!.name)
        } else {
            out.writeInt(0)
        }
        out.writeString(os)
        if (currentDevice != null) {
            out.writeInt(1)
            out.writeInt(if (currentDevice!!) 1 else 0)
        } else {
            out.writeInt(0)
        }
    }

    companion object {
        /**
         * Creator required for class implementing the parcelable interface.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<DeviceDiscoveryResultV2> = object : Parcelable.Creator<DeviceDiscoveryResultV2> {
            // Each flag read decides whether the next value is consumed; a 0 leaves that field
            // null.
            override fun createFromParcel(`in`: Parcel): DeviceDiscoveryResultV2 {
                val resolvedDeviceId = `in`.readString()
                val resolvedDeviceName = `in`.readString()
                var resolvedNetworkEntries: MutableList<NetworkEntry>? = null
                if (`in`.readInt() != 0) {
                    val length = `in`.readInt()
                    resolvedNetworkEntries = ArrayList<NetworkEntry>(length)
                    for (i in 0 until length) {
                        resolvedNetworkEntries.add(NetworkEntry.CREATOR.createFromParcel(`in`))
                    }
                }
                var resolvedProvidedFunctionality: MutableList<UUID>? = null
                if (`in`.readInt() != 0) {
                    val length = `in`.readInt()
                    resolvedProvidedFunctionality = ArrayList<UUID>(length)
                    for (i in 0 until length) {
                        resolvedProvidedFunctionality.add(`in`.readSerializable() as UUID)
                    }
                }
                val resolvedLastTimeOnline = `in`.readSerializable() as Date?
                var isOnline: Boolean? = null
                if (`in`.readInt() != 0) {
                    isOnline = `in`.readInt() != 0
                }
                var platform: Platform? = null
                if (`in`.readInt() != 0) {
                    // valueOf throws IllegalArgumentException when the name is not a constant of
                    // the reader's Platform enum.
                    platform = Platform.valueOf(`in`.readString()!!)
                }
                val os = `in`.readString()
                var isCurrentDevice: Boolean? = null
                if (`in`.readInt() != 0) {
                    isCurrentDevice = `in`.readInt() != 0
                }
                // deviceId is non-null in the constructor, so a null string at that position
                // throws here.
                return DeviceDiscoveryResultV2(resolvedDeviceId!!,
                        resolvedDeviceName,
                        resolvedNetworkEntries,
                        resolvedProvidedFunctionality,
                        resolvedLastTimeOnline,
                        isOnline,
                        platform,
                        os,
                        isCurrentDevice);
            }

            override fun newArray(size: Int): Array<DeviceDiscoveryResultV2?> {
                return arrayOfNulls(size)
            }
        }
    }
}
