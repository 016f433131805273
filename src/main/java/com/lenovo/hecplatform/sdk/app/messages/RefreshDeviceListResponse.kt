/*
 * Carries the result of a device-list refresh across a Parcel: success, an optional errorMessage
 * and a correlationId, written and read back in that fixed order.
 */
package com.lenovo.hecplatform.sdk.app.messages

import android.os.Parcel
import android.os.Parcelable
import com.lenovo.hecplatform.sdk.app.types.BaseResponse

/**
 * Response to a device list refresh request
 */
data class RefreshDeviceListResponse(
    override val success: Boolean,
    override val errorMessage: String? = null,
    override val correlationId: String
) : BaseResponse(), Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Success travels as an int: true becomes 1 and false becomes 0, which createFromParcel
        // turns back into a Boolean.
        parcel.writeInt(if (success) 1 else 0)
        parcel.writeString(errorMessage)
        parcel.writeString(correlationId)
    }

    companion object CREATOR : Parcelable.Creator<RefreshDeviceListResponse> {
        /**
         * Any nonzero int reads back as true, and errorMessage may come back null, but a null
         * correlationId throws NullPointerException.
         */
        override fun createFromParcel(parcel: Parcel) =
            RefreshDeviceListResponse(
                parcel.readInt() != 0,
                parcel.readString(),
                parcel.readString()!!
            )

        override fun newArray(size: Int): Array<RefreshDeviceListResponse?> = arrayOfNulls(size)
    }
}
