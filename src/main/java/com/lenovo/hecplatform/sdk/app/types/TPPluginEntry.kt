/*
 * Carries a plugin's id, optional name and optional running state across a Parcel. The id and name
 * are written as strings and the nullable running state as a presence int followed by its value.
 * The creator reads them back in that same order.
 */
package com.lenovo.hecplatform.sdk.app.types

import android.os.Parcel
import android.os.Parcelable

data class TPPluginEntry(
        val pluginId: String,
        val pluginName: String?,
        val currentlyRunning: Boolean?) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(pluginId)
        out.writeString(pluginName)
        if (currentlyRunning == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(if (currentlyRunning) 1 else 0)
        }
    }

    companion object {
        /**
         * Creator required for class implementing the parcelable interface.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<TPPluginEntry> = object : Parcelable.Creator<TPPluginEntry> {
            override fun createFromParcel(`in`: Parcel): TPPluginEntry {
                return TPPluginEntry(`in`.readString()!!,
                        `in`.readString(),
                        if (`in`.readInt() == 0) null else `in`.readInt() != 0)
            }

            override fun newArray(size: Int): Array<TPPluginEntry?> {
                return arrayOfNulls(size)
            }
        }
    }
}
