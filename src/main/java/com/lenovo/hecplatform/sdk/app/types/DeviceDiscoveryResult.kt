package com.lenovo.hecplatform.sdk.app.types

import android.os.Parcel
import android.os.Parcelable
import java.util.Date

data class DeviceDiscoveryResult(
    /**
     * The device identifier is unique identifier of the device inside the ecosystem.
     */
    val deviceId: String,

    /**
     * The device name is a displayable name of the device
     */
    val deviceName:String?,

    /**
     * The network infromation is a list holding information regarding all relevant possible addresses of the device.
     */
    val networkInformation:List<NetworkEntry>?,

    /**
     * The provided service is a list of all services which the device supports
     */
    val providedFunctionality: List<Int>?,

    val plugins:List<TPPluginEntry>?,

    /**
     * The last time the device was online.
     */
    val lastTimeOnline:Date?,

    /**
     * Indicate if device is currently online.
     */

    val online: Boolean?,

    /**
     * Indicate the current "platform" hosting the product.
     */
     val platform:Platform?,

    /**
     * Indicate the current operating system installed on the device.
     */
    val os:String?,

    /**
     * Indicates if the device is also the current (device hosting the SDK).
     */
    val currentDevice: Boolean?,

) : Parcelable {
    /**
     * Reads in the same order writeToParcel writes: deviceId, deviceName, networkInformation,
     * providedFunctionality, plugins, lastTimeOnline, online, platform, os, currentDevice.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString(),
        if (parcel.readInt() == 0) null  else parcel.let {
            with (it){
                val size = parcel.readInt()
                val list = ArrayList<NetworkEntry>(size)
                repeat(size) { list.add(NetworkEntry.CREATOR.createFromParcel(parcel)) }
                list
            }
            },
        if (parcel.readInt() == 0) null else parcel.let {
            with(it) {
                val size = parcel.readInt()
                val list = ArrayList<Int>(size)
                repeat(size) { list.add(parcel.readInt()) }
                list
            }
        },
        if (parcel.readInt() == 0) null  else parcel.let {
            with (it){
                val size = parcel.readInt()
                val list = ArrayList<TPPluginEntry>(size)
                repeat(size) { list.add(TPPluginEntry.CREATOR.createFromParcel(parcel)) }
                list
            }
        },
        parcel.readSerializable() as Date?,
        if (parcel.readInt() == 0) null  else parcel.readInt() != 0,
        if (parcel.readInt() == 0) null  else Platform.valueOf(parcel.readString()!!),
        parcel.readString(),
        if (parcel.readInt() == 0) null  else parcel.readInt() != 0) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(deviceId)
        parcel.writeString(deviceName)

        // Each write block here must match its read block in the constructor field by field,
        // including the presence flag.
        if (networkInformation == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)

            parcel.writeInt(networkInformation.size)
            networkInformation.forEach{
                it.writeToParcel(parcel,flags)
            }
        }

        if (providedFunctionality == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)

            parcel.writeInt(providedFunctionality.size)
            providedFunctionality.forEach{
                parcel.writeInt(it)
            }
        }

        if (plugins == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)

            parcel.writeInt(plugins.size)
            plugins.forEach{
                it.writeToParcel(parcel,flags)
            }
        }
        parcel.writeSerializable(lastTimeOnline)
        if (online == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (online) 1 else 0)
        }

        if (platform == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeString(platform.name)
        }

        parcel.writeString(os)

        if (currentDevice == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (currentDevice) 1 else 0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DeviceDiscoveryResult> {
        override fun createFromParcel(parcel: Parcel): DeviceDiscoveryResult {
            return DeviceDiscoveryResult(parcel)
        }

        override fun newArray(size: Int): Array<DeviceDiscoveryResult?> {
            return arrayOfNulls(size)
        }
    }
}
