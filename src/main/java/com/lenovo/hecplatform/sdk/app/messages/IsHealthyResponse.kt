/*
 * Health-check reply holding only the common response fields: a success flag written as 1 or 0, an
 * optional error message and the correlation id.
 */
package com.lenovo.hecplatform.sdk.app.messages

import android.os.Parcel
import android.os.Parcelable
import com.lenovo.hecplatform.sdk.app.types.BaseResponse

data class IsHealthyResponse(
    override val success: Boolean,
    override val errorMessage: String? = null,
    override val correlationId: String
) : BaseResponse(), Parcelable {
    companion object CREATOR : Parcelable.Creator<IsHealthyResponse> {
        override fun createFromParcel(parcel: Parcel): IsHealthyResponse {
            val isSuccess = parcel.readInt() != 0
            // The error message may be null, since writeString and readString both carry null. The
            // correlation id read next is asserted non-null.
            val errMsg = parcel.readString()
            return IsHealthyResponse(
                isSuccess, errMsg, parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<IsHealthyResponse?> {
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
    }

}
