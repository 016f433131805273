/*
 * Reports the result of stopping a user session together with the redirect to follow. It is
 * flattened into a Parcel as an int flag followed by errorMessage, correlationId and
 * requestedRedirect.
 */
package com.lenovo.hecplatform.sdk.app.messages

import android.os.Parcel
import android.os.Parcelable
import com.lenovo.hecplatform.sdk.app.types.BaseResponse

data class StopUserSessionResponse (
    override val success: Boolean,
    override val errorMessage: String?,
    override var correlationId: String,
    val requestedRedirect: String,
): BaseResponse(), Parcelable {
    /**
     * Reads the fields in write order; only errorMessage may be null here, so a missing
     * correlationId or requestedRedirect throws.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt() != 0,
        parcel.readString(),
        parcel.readString()!!,
        parcel.readString()!!
        )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Writes 1 for true and 0 for false, which matches the != 0 check on read.
        parcel.writeInt(if (success) 1 else 0)
        parcel.writeString(errorMessage)
        parcel.writeString(correlationId)
        parcel.writeString(requestedRedirect)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<StopUserSessionResponse> {
        override fun createFromParcel(parcel: Parcel): StopUserSessionResponse {
            return StopUserSessionResponse(parcel)
        }

        override fun newArray(size: Int): Array<StopUserSessionResponse?> {
            return arrayOfNulls(size)
        }
    }
}
