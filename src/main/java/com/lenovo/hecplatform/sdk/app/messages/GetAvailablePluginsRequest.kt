/*
 * Parcels an application ID, a PluginFilter and a correlation ID. The filter's fields are appended
 * inline by its own writeToParcel rather than as a tagged Parcelable. createFromParcel must
 * therefore call PluginFilter.CREATOR at the matching point to keep the following correlation ID
 * readable.
 */
package com.lenovo.hecplatform.sdk.app.messages

import android.os.Parcel
import android.os.Parcelable
import com.lenovo.hecplatform.sdk.app.types.BaseRequest
import com.lenovo.hecplatform.sdk.app.types.plugin.PluginFilter

data class GetAvailablePluginsRequest(
    override val applicationId: String,
    val pluginFilter: PluginFilter,
    override var correlationId: String
) : BaseRequest(), Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(applicationId)
        // The filter is written between the two strings, so its position here must match the read
        // order in createFromParcel.
        pluginFilter.writeToParcel(parcel, flags)
        parcel.writeString(correlationId)
    }

    companion object CREATOR : Parcelable.Creator<GetAvailablePluginsRequest> {
        override fun createFromParcel(parcel: Parcel): GetAvailablePluginsRequest {
            val applicationId = parcel.readString()!!
            // This must consume exactly the filter's data, because reading too few or too many
            // values would misalign correlationId.
            val pluginFilter = PluginFilter.CREATOR.createFromParcel(parcel)
            val correlationId = parcel.readString()!!

            return GetAvailablePluginsRequest(
                applicationId,
                pluginFilter,
                correlationId
            )
        }

        override fun newArray(size: Int): Array<GetAvailablePluginsRequest?> {
            return arrayOfNulls(size)
        }
    }
}
