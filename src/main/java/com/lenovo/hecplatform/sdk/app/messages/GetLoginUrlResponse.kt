/*
 * Login-URL reply sent through a Parcel as a success int, a nullable error message, the
 * correlation id and the URL, in that order.
 */
package com.lenovo.hecplatform.sdk.app.messages

import android.os.Parcel
import android.os.Parcelable
import com.lenovo.hecplatform.sdk.app.types.BaseResponse

data class GetLoginUrlResponse(
    override val success: Boolean,
    override val errorMessage: String? = null,
    override val correlationId: String,
    val loginUrl: String
) : BaseResponse(), Parcelable {
    companion object CREATOR : Parcelable.Creator<GetLoginUrlResponse> {
        override fun createFromParcel(parcel: Parcel): GetLoginUrlResponse {
            val isSuccess = parcel.readInt() != 0
            val errMsg = parcel.readString()
            // Arguments are evaluated left to right, so the first remaining read is the
            // correlation id and the second the login URL. Swapping the two reads would silently
            // exchange them.
            return GetLoginUrlResponse(
                isSuccess, errMsg, parcel.readString()!!, parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<GetLoginUrlResponse?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (success) 1 else 0)
        parcel.writeString(errorMessage)
        parcel.writeString(this.correlationId)
        parcel.writeString(this.loginUrl)
    }

}
