/*
 * Parcels an application ID, a plugin ID, a PluginCommand and a correlation ID. The command is not
 * written as a separate tagged Parcelable. Its own writeToParcel appends its fields inline, and
 * createFromParcel reads them back through PluginCommand.CREATOR at the same position. Both sides
 * stay in step only while they keep this order.
 */
package com.lenovo.hecplatform.sdk.app.messages

import android.os.Parcel
import android.os.Parcelable
import com.lenovo.hecplatform.sdk.app.types.BaseRequest
import com.lenovo.hecplatform.sdk.app.types.plugin.PluginCommand

data class ExecutePluginCommandRequest(
    override val applicationId: String,
    val pluginId: String,
    val pluginCommand: PluginCommand,
    override var correlationId: String
) : BaseRequest(), Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(applicationId)
        parcel.writeString(pluginId)
        pluginCommand.writeToParcel(parcel, flags)
        parcel.writeString(correlationId)
    }

    companion object CREATOR : Parcelable.Creator<ExecutePluginCommandRequest> {
        override fun createFromParcel(parcel: Parcel): ExecutePluginCommandRequest {
            val applicationId = parcel.readString()!!
            val pluginId = parcel.readString()!!
            // This must consume exactly what PluginCommand.writeToParcel wrote, or the
            // correlationId read that follows lands on the wrong bytes.
            val pluginCommand = PluginCommand.CREATOR.createFromParcel(parcel)
            val correlationId = parcel.readString()!!

            return ExecutePluginCommandRequest(
                applicationId,
                pluginId,
                pluginCommand,
                correlationId
            )
        }

        override fun newArray(size: Int): Array<ExecutePluginCommandRequest?> {
            return arrayOfNulls(size)
        }
    }
}
