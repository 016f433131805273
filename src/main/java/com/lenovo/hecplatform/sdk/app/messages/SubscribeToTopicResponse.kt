/*
 * Returns the result of a topic subscription through a Parcel, with success sent as an int,
 * followed by an optional errorMessage and the correlationId.
 */
package com.lenovo.hecplatform.sdk.app.messages

import android.os.Parcel
import android.os.Parcelable
import com.lenovo.hecplatform.sdk.app.types.BaseResponse

data class SubscribeToTopicResponse(
    override val success: Boolean,
    override val errorMessage: String? = null,
    override var correlationId: String
) : BaseResponse(), Parcelable {
    /**
     * Decodes in write order: any non-zero int means success, errorMessage stays null if it was
     * written null, and a null correlationId throws.
     */
    constructor(parcel: Parcel) : this(
    parcel.readInt() != 0,
    parcel.readString() ,
    parcel.readString()!!)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (success) 1 else 0)
        parcel.writeString(errorMessage)
        parcel.writeString(correlationId)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The Parcelable framework looks up CREATOR to rebuild single instances and typed arrays.
     */
    companion object CREATOR : Parcelable.Creator<SubscribeToTopicResponse> {
        override fun createFromParcel(parcel: Parcel): SubscribeToTopicResponse {
            return SubscribeToTopicResponse(parcel)
        }

        override fun newArray(size: Int): Array<SubscribeToTopicResponse?> {
            return arrayOfNulls(size)
        }
    }
}
