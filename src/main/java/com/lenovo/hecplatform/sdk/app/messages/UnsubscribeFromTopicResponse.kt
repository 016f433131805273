/*
 * Sends back the result of an unsubscribe request through a Parcel: a success flag, an optional
 * error message and the correlation id. writeToParcel and CREATOR.createFromParcel use the same
 * field order, and the order must stay in step between them.
 */
package com.lenovo.hecplatform.sdk.app.messages

import android.os.Parcel
import android.os.Parcelable
import com.lenovo.hecplatform.sdk.app.types.BaseResponse

data class UnsubscribeFromTopicResponse(
    override val success: Boolean,
    override val errorMessage: String? = null,
    override var correlationId: String,
) : BaseResponse(), Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // A Boolean is written as an Int, 1 for true and 0 for false.
        dest.writeInt(if (success) 1 else 0)
        // errorMessage may be null, and Parcel.writeString accepts null, so the null survives the
        // round trip.
        dest.writeString(errorMessage)
        dest.writeString(correlationId)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UnsubscribeFromTopicResponse> =
            object : Parcelable.Creator<UnsubscribeFromTopicResponse> {
                override fun createFromParcel(source: Parcel): UnsubscribeFromTopicResponse {
                    return UnsubscribeFromTopicResponse(
                        success = source.readInt() != 0,
                        errorMessage = source.readString(),
                        correlationId = source.readString()!!
                    )
                }

                override fun newArray(size: Int): Array<UnsubscribeFromTopicResponse?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
