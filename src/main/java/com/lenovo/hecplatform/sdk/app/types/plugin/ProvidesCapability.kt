package com.lenovo.hecplatform.sdk.app.types.plugin

import android.os.Parcel
import android.os.Parcelable
import com.lenovo.hecplatform.sdk.app.types.ProvidedCapabilityType

/**
 * The definition of provided capability of app.
 *
 * @property type The type of provided capability.
 * @property displayName The display name for user interface.
 * @property interfaces The interfaces which implement by the plugin app.
 * @property interfacePort The port of each interface.
 * @property userFacing `true` if the capability display in user interface; otherwise `false`.
 * @see com.lenovo.hecplatform.sdk.app.types.ProvidedCapabilityType
 */
data class ProvidesCapability(
    // The type of provided capability.
    val type: ProvidedCapabilityType,
    val displayName: String,
    val interfaces: String,
    val interfacePort: MutableMap<String, Int>,
    val userFacing: Boolean
) : Parcelable {
    /**
     * No file descriptors are written, so no content flags are reported.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // createFromParcel reads the fields back in exactly this order, so both sides must change
        // together. The enum travels by name, so renaming a constant breaks reading.
        parcel.writeString(type.name)
        parcel.writeString(displayName)
        parcel.writeString(interfaces)
        // The count goes first so the reader knows how many pairs follow. For example, two ports
        // write 2, key, port, key, port.
        parcel.writeInt(interfacePort.size)
        for (item in interfacePort) {
            parcel.writeString(item.key)
            parcel.writeInt(item.value)
        }
        parcel.writeInt(if (userFacing) 1 else 0)
    }

    class Creator : Parcelable.Creator<ProvidesCapability> {
        override fun createFromParcel(parcel: Parcel): ProvidesCapability {
            val type = ProvidedCapabilityType.valueOf(parcel.readString()!!)
            val displayName = parcel.readString()!!
            val interfaces = parcel.readString()!!
            val size = parcel.readInt()
            // LinkedHashMap keeps the written entry order.
            val interfacePort = LinkedHashMap<String, Int>(size)
            for (x in 0 until size) {
                val key = parcel.readString()!!
                val value = parcel.readInt()
                interfacePort[key] = value
            }
            val userFacing = parcel.readInt() != 0
            return ProvidesCapability(type, displayName, interfaces, interfacePort, userFacing)
        }

        override fun newArray(size: Int): Array<ProvidesCapability?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ProvidesCapability> = Creator()
    }
}
