/*
 * Parcels a stop-user-session request as three strings in a fixed order: applicationId,
 * requestedRedirect, correlationId. writeToParcel and the Parcel constructor must keep that order
 * for a round trip through CREATOR to rebuild an equal object.
 */
package com.lenovo.hecplatform.sdk.app.messages

import android.os.Parcel
import android.os.Parcelable
import com.lenovo.hecplatform.sdk.app.types.BaseRequest

data class StopUserSessionRequest (
    override val applicationId: String = "",
    val requestedRedirect: String?,
    override var correlationId: String,
) : BaseRequest(), Parcelable {

    /**
     * requestedRedirect may be null, but a null applicationId or correlationId throws on the !!
     * reads.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString()!!)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(applicationId)
        parcel.writeString(requestedRedirect)
        parcel.writeString(correlationId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<StopUserSessionRequest> {
        override fun createFromParcel(parcel: Parcel): StopUserSessionRequest {
            return StopUserSessionRequest(parcel)
        }

        override fun newArray(size: Int): Array<StopUserSessionRequest?> {
            return arrayOfNulls(size)
        }
    }

}
