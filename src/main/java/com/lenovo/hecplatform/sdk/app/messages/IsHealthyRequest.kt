/*
 * Health-check request for one plugin, written as three strings: application id, correlation id,
 * plugin id.
 */
package com.lenovo.hecplatform.sdk.app.messages

import android.os.Parcel
import android.os.Parcelable
import com.lenovo.hecplatform.sdk.app.types.BaseRequest

data class IsHealthyRequest(
    override val applicationId: String,
    override var correlationId: String,
    val pluginID: String
) : BaseRequest(), Parcelable {
    companion object CREATOR : Parcelable.Creator<IsHealthyRequest> {
        override fun createFromParcel(parcel: Parcel): IsHealthyRequest {
            // The positional reads match both the constructor's parameter order and
            // writeToParcel's order. A null in any slot fails the non-null assertion.
            return IsHealthyRequest(
                parcel.readString()!!, parcel.readString()!!, parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<IsHealthyRequest?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Zero means the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(this.applicationId)
        parcel.writeString(this.correlationId)
        parcel.writeString(this.pluginID)
    }

}
