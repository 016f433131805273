/*
 * Carries a stop-plugin request with application, plugin and correlation ids between processes as
 * a Parcelable, serialized as three strings.
 */
package com.lenovo.hecplatform.sdk.app.messages

import android.os.Parcel
import android.os.Parcelable
import com.lenovo.hecplatform.sdk.app.types.BaseRequest

data class StopPluginRequest (
    override val applicationId: String, val
    pluginId: String,
    override var correlationId: String) : BaseRequest(), Parcelable {

    companion object CREATOR : Parcelable.Creator<StopPluginRequest> {
        override fun createFromParcel(source: Parcel?): StopPluginRequest {
            return StopPluginRequest (
                source!!.readString() as String,
                source.readString() as String,
                source.readString() as String)
        }

        override fun newArray(size: Int): Array<StopPluginRequest?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel?, flags: Int) {
        // The order here (applicationId, pluginId, correlationId) must match the reads in
        // createFromParcel. Those reads cast each string to a non-null String, so none may be
        // written null.
        dest!!.writeString(this.applicationId)
        dest.writeString(this.pluginId)
        dest.writeString(this.correlationId)
    }
}
