/*
 * Carries a device-list refresh request across a Parcel, writing applicationId then correlationId
 * and rebuilding the object from the same two strings in the same order.
 */
package com.lenovo.hecplatform.sdk.app.messages

import android.os.Parcel
import android.os.Parcelable
import com.lenovo.hecplatform.sdk.app.types.BaseRequest

/**
 * Request to refresh the device list
 */
data class RefreshDeviceListRequest(
    override val applicationId: String = "",
    override var correlationId: String
) : BaseRequest(), Parcelable {

    override fun describeContents(): Int = 0

    /**
     * The write order here must match the reads in createFromParcel; swapping them would silently
     * exchange the two ids.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(applicationId)
        parcel.writeString(correlationId)
    }

    companion object CREATOR : Parcelable.Creator<RefreshDeviceListRequest> {
        /**
         * Each readString is forced non-null, so a parcel holding a null string throws
         * NullPointerException instead of building a request.
         */
        override fun createFromParcel(parcel: Parcel) =
            RefreshDeviceListRequest(
                parcel.readString()!!,
                parcel.readString()!!
            )

        override fun newArray(size: Int): Array<RefreshDeviceListRequest?> = arrayOfNulls(size)
    }
}
