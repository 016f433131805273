/*
 * Carries a start-plugin request with application, plugin and correlation ids between processes as
 * a Parcelable, writing the three strings in writeToParcel and reading them back in
 * createFromParcel.
 */
package com.lenovo.hecplatform.sdk.app.messages

import android.os.Parcel
import android.os.Parcelable
import com.lenovo.hecplatform.sdk.app.types.BaseRequest

data class StartPluginRequest (
    override val applicationId: String,
    val pluginId: String,
    override var correlationId: String) : BaseRequest(), Parcelable {

    companion object CREATOR : Parcelable.Creator<StartPluginRequest> {
        override fun createFromParcel(source: Parcel?): StartPluginRequest {
            // Reads in the order writeToParcel writes: applicationId, pluginId, correlationId. A
            // null string fails its cast to String.
            return StartPluginRequest (
                source!!.readString() as String,
                source.readString() as String,
                source.readString() as String)
        }

        override fun newArray(size: Int): Array<StartPluginRequest?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel?, flags: Int) {
        dest!!.writeString(this.applicationId)
        dest.writeString(this.pluginId)
        dest.writeString(this.correlationId)
    }
}
