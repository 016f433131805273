package com.lenovo.hecplatform.sdk.app.types.plugin

import android.os.Parcel
import android.os.Parcelable
import com.lenovo.hecplatform.sdk.app.types.ProvidedCapabilityType

/**
 * Parcelable class PluginListEntry. Contains information about a plugin.
 * pluginId: The ID of the plugin.
 * pluginName: The name of the plugin.
 * publisherName: The name of the publisher of the plugin.
 * pluginVersion: The version of the plugin.
 * installed: Whether the plugin is installed on the HEC or not.
 * providedFunctionality: Capabilities this plugin provides.
 */
data class PluginListEntry(
    val pluginId: String,
    val pluginName: String,
    val publisherName: String,
    val pluginVersion: String,
    val installed: Boolean,
    val providedFunctionality: List<ProvidedCapabilityType>
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Layout: four strings, installed as an int, a count, then one capability name per entry. The
     * reader must follow this exact order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(this.pluginId)
        parcel.writeString(this.pluginName)
        parcel.writeString(this.publisherName)
        parcel.writeString(this.pluginVersion)
        // A non-zero int reads back as true.
        parcel.writeInt(if (this.installed) 1 else 0)
        // The count comes before the names so the reader knows how many strings to read. For
        // example, two capabilities write 2 and then two names, and an empty list writes only 0.
        parcel.writeInt(this.providedFunctionality.size)
        providedFunctionality.forEach {
            parcel.writeString(it.name)
        }

    }

    class Creator : Parcelable.Creator<PluginListEntry> {
        override fun createFromParcel(parcel: Parcel): PluginListEntry {
            val pluginId = parcel.readString()!!
            val pluginName = parcel.readString()!!
            val publisherName = parcel.readString()!!
            val pluginVersion = parcel.readString()!!
            val installed = parcel.readInt() != 0
            val sizeOfList = parcel.readInt()
            // A negative count makes the ArrayList constructor throw IllegalArgumentException.
            val providedFunctionality = ArrayList<ProvidedCapabilityType>(sizeOfList)

            for (i in 0 until sizeOfList) {
                // valueOf throws if a name matches no ProvidedCapabilityType, so both sides need
                // the same constants.
                providedFunctionality.add(ProvidedCapabilityType.valueOf(parcel.readString()!!))
            }

            return PluginListEntry(
                pluginId,
                pluginName,
                publisherName,
                pluginVersion,
                installed,
                providedFunctionality
            )
        }

        override fun newArray(size: Int): Array<out PluginListEntry?> {
            return arrayOfNulls(size)
        }

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PluginListEntry> = Creator()
    }
}
