/*
 * Carries an app's minimum memory and storage and an optional list of required devices across an
 * Android Parcel. writeToParcel and Creator.createFromParcel must handle the fields in the same
 * order: memory, storage, a presence flag, then the device count and names. A null device list is
 * sent as flag 0, so null and empty lists stay distinct.
 */
package com.lenovo.hecplatform.sdk.app.types.plugin

import android.os.Parcel
import android.os.Parcelable
import com.lenovo.hecplatform.sdk.app.types.AvailableHardware

/**
 * The definition of required hardware of app.
 *
 * @property minMemory The minimum memory required.
 * @property minStorage The minimum storage required.
 * @property deviceList The required devices, or `null` if none are listed.
 */
data class RequiredHardware(
    val minMemory: Int,
    val minStorage: Int,
    val deviceList: List<AvailableHardware>?,
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(minMemory)
        parcel.writeInt(minStorage)
        if (deviceList == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            val size = deviceList.size
            parcel.writeInt(size)
            for (item in deviceList) {
                // Each device goes by its enum name, and valueOf on the reading side maps it back.
                parcel.writeString(item.name)
            }
        }
    }

    class Creator : Parcelable.Creator<RequiredHardware> {
        override fun createFromParcel(parcel: Parcel): RequiredHardware {
            val minMemory = parcel.readInt()
            val minStorage = parcel.readInt()
            // Any nonzero flag means a count and names follow, as writeToParcel writes 1.
            val tag = parcel.readInt() != 0
            var deviceList: MutableList<AvailableHardware>? = null
            if (tag) {
                val size = parcel.readInt()
                deviceList = ArrayList(size)
                for (i in 0 until size) {
                    val name = parcel.readString()!!
                    val item = AvailableHardware.valueOf(name)
                    deviceList.add(item)
                }
            }
            return RequiredHardware(minMemory, minStorage, deviceList)
        }

        override fun newArray(size: Int): Array<RequiredHardware?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RequiredHardware> = Creator()
    }
}
