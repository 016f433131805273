/*
 * Parcelable result of removing a device from a group. Its correlationId is a var and can be
 * reassigned after construction. The parcel carries success, errorMessage and correlationId in
 * that order.
 */
package com.lenovo.hecplatform.sdk.app.messages

import android.os.Parcel
import android.os.Parcelable
import com.lenovo.hecplatform.sdk.app.types.BaseResponse

/**
 * Response to a request to remove a device from a group
 */
data class RemoveDeviceFromGroupResponse(
    override val success: Boolean,
    override val errorMessage: String? = null,
    override var correlationId: String
) : BaseResponse(), Parcelable {

    /**
     * Returning 0 signals that no file descriptors are flattened into the parcel.
     */
    override fun describeContents(): Int = 0

    /**
     * success is stored as 1 or 0 because it is written with writeInt.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (success) 1 else 0)
        parcel.writeString(errorMessage)
        parcel.writeString(correlationId)
    }

    companion object CREATOR : Parcelable.Creator<RemoveDeviceFromGroupResponse> {
        /**
         * Reading 0 yields false and any other int yields true; a missing correlationId fails at
         * !! with NullPointerException.
         */
        override fun createFromParcel(parcel: Parcel) =
            RemoveDeviceFromGroupResponse(
                parcel.readInt() != 0,
                parcel.readString(),
                parcel.readString()!!
            )

        override fun newArray(size: Int): Array<RemoveDeviceFromGroupResponse?> = arrayOfNulls(size)
    }
}
