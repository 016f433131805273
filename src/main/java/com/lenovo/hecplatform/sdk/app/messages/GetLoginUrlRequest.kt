/*
 * Request for a login URL, marshalled as four strings in declaration order: application id, client
 * id, redirect URL, correlation id.
 */
package com.lenovo.hecplatform.sdk.app.messages

import android.os.Parcel
import android.os.Parcelable
import com.lenovo.hecplatform.sdk.app.types.BaseRequest

data class GetLoginUrlRequest(
    override val applicationId: String,
    val clientId: String,
    val redirectUrl: String,
    override var correlationId: String
) : BaseRequest(), Parcelable {
    companion object CREATOR : Parcelable.Creator<GetLoginUrlRequest> {
        override fun createFromParcel(parcel: Parcel): GetLoginUrlRequest {
            // Reads positionally in the order writeToParcel wrote. Each non-null assertion throws
            // if a null string arrives, so none of the four fields may be sent as null.
            return GetLoginUrlRequest(
                parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<GetLoginUrlRequest?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(this.applicationId)
        parcel.writeString(this.clientId)
        parcel.writeString(this.redirectUrl)
        parcel.writeString(correlationId)
    }

}
