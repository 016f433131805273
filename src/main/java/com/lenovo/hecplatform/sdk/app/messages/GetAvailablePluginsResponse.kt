/*
 * Carries a plugin-listing result across an Android Parcel: a success flag, an optional error
 * message, a correlation id, then a count-prefixed list of plugin entries. Fields are read back in
 * exactly the order writeToParcel writes them.
 */
package com.lenovo.hecplatform.sdk.app.messages

import android.os.Parcel
import android.os.Parcelable
import com.lenovo.hecplatform.sdk.app.types.BaseResponse
import com.lenovo.hecplatform.sdk.app.types.plugin.PluginListEntry

data class GetAvailablePluginsResponse(
    override val success: Boolean,
    override val errorMessage: String? = null,
    override val correlationId: String,
    val listOfPlugins: List<PluginListEntry>
) : BaseResponse(), Parcelable {
    companion object CREATOR : Parcelable.Creator<GetAvailablePluginsResponse> {
        override fun createFromParcel(parcel: Parcel): GetAvailablePluginsResponse {
            // Success travels as an int: writeToParcel emits 1 or 0, and any nonzero value reads
            // back as true.
            val isSuccess = parcel.readInt() != 0
            val errMsg = parcel.readString()
            val corrId = parcel.readString()!!
            // The count written ahead of the entries tells the loop how many to read. With two
            // plugins the parcel holds 2 followed by both entries, and each entry's reader must
            // consume exactly what its writer produced.
            val pluginCount = parcel.readInt()
            val plugins = ArrayList<PluginListEntry>(pluginCount)
            for (i in 0 until pluginCount) {
                plugins.add(PluginListEntry.CREATOR.createFromParcel(parcel))
            }
            return GetAvailablePluginsResponse(
                isSuccess, errMsg, corrId, plugins
            )
        }

        override fun newArray(size: Int): Array<GetAvailablePluginsResponse?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (success) 1 else 0)
        parcel.writeString(errorMessage)
        parcel.writeString(correlationId)
        parcel.writeInt(listOfPlugins.size)
        for (p in listOfPlugins) {
            p.writeToParcel(parcel, flags)
        }
    }

}
