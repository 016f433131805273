/*
 * Carries a plugin command across a Parcel. writeToParcel and the Creator handle the fields in the
 * same fixed order, so the two must change together. The optional map goes out as a presence int
 * (0 absent, 1 present), then its size, then key and list pairs. CREATOR in the companion is what
 * Android uses to rebuild the object.
 */
package com.lenovo.hecplatform.sdk.plugin.types

import android.os.Parcel
import android.os.Parcelable
import java.util.LinkedHashMap

/**
 * Represents a plugin command message.
 *
 * @param commandType Command type
 * @param verb Any string representing a custom command
 * @param correlationId Correlation identifier
 * @param context Context string
 * @param withDevices Optional list of device names
 * @param devicesPlugins Optional map of device name to plugin names
 */
data class PluginCommand(
    val commandType: PluginCommandType,
    val verb: String,
    val correlationId: String,
    val context: String?,
    val withDevices: List<String>? = null,
    val devicesPlugins: Map<String, List<String>>? = null
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.let {
            it.writeString(commandType.name)
            it.writeString(verb)
            it.writeString(correlationId)
            it.writeString(context)
            it.writeStringList(withDevices)
            // A map of 2 entries writes 1, 2, key, list, key, list. A null map writes only 0,
            // which the reader checks before it reads a size.
            if (devicesPlugins == null) it.writeInt(0)
            else {
                it.writeInt(1)
                it.writeInt(devicesPlugins.size)
                for ((key, value) in devicesPlugins) {
                    it.writeString(key)
                    it.writeStringList(value)
                }
            }
        }
    }

    /**
     * Parcelable creator class
     */
    class Creator : Parcelable.Creator<PluginCommand> {
        @Suppress("UNCHECKED_CAST")
        override fun createFromParcel(parcel: Parcel): PluginCommand {
            return parcel.let {
                // commandType travels by name, and valueOf throws on an unknown name. verb and
                // correlationId are asserted non-null, while context and the device list may be
                // null.
                PluginCommand(
                    PluginCommandType.valueOf(it.readString()!!),
                    it.readString()!!,
                    it.readString()!!,
                    it.readString(),
                    it.createStringArrayList(),
                    if (it.readInt() == 0) null
                    else {
                        val mapSize = it.readInt()
                        // The LinkedHashMap keeps the entries in the order written, and mapSize
                        // presizes it.
                        val resultMap = LinkedHashMap<String?, List<String>?>(mapSize)
                        for (i in 0 until mapSize) {
                            resultMap[it.readString()] = it.createStringArrayList()
                        }
                        resultMap as Map<String, List<String>>
                    }
                )
            }
        }

        override fun newArray(size: Int): Array<PluginCommand?> {
            return arrayOfNulls(size)
        }

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PluginCommand> = Creator()
    }
}
