/*
 * Parcelable request naming one deviceId to remove from a group, sent with applicationId and
 * correlationId. The three strings are written and read back in the order applicationId, deviceId,
 * correlationId.
 */
package com.lenovo.hecplatform.sdk.app.messages

import android.os.Parcel
import android.os.Parcelable
import com.lenovo.hecplatform.sdk.app.types.BaseRequest

/**
 * Request to remove a device from a group
 */
data class RemoveDeviceFromGroupRequest(
    override val applicationId: String,
    val deviceId: String,
    override var correlationId: String
) : BaseRequest(), Parcelable {

    override fun describeContents(): Int = 0

    /**
     * deviceId sits between the two ids, so any added field must take the same position in
     * createFromParcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(applicationId)
        parcel.writeString(deviceId)
        parcel.writeString(correlationId)
    }

    companion object CREATOR : Parcelable.Creator<RemoveDeviceFromGroupRequest> {
        /**
         * The positional arguments follow the write order, and a null string fails at !! with
         * NullPointerException.
         */
        override fun createFromParcel(parcel: Parcel) =
            RemoveDeviceFromGroupRequest(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )

        override fun newArray(size: Int): Array<RemoveDeviceFromGroupRequest?> = arrayOfNulls(size)
    }
}
