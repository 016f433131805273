/*
 * Parcels a request to rename a device as four strings: applicationId, deviceId, newDeviceName and
 * correlationId. applicationId defaults to an empty string when it is not given. writeToParcel and
 * CREATOR.createFromParcel must keep the same field order, or values will land in the wrong
 * properties.
 */
package com.lenovo.hecplatform.sdk.app.messages

import android.os.Parcel
import android.os.Parcelable
import com.lenovo.hecplatform.sdk.app.types.BaseRequest

data class UpdateDeviceNicknameRequest(
    override val applicationId: String = "",
    val deviceId: String,
    val newDeviceName: String,
    override var correlationId: String,
) : BaseRequest(), Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The empty default for applicationId is still written, so the reader always finds four
        // strings.
        dest.writeString(applicationId)
        dest.writeString(deviceId)
        dest.writeString(newDeviceName)
        dest.writeString(correlationId)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UpdateDeviceNicknameRequest> =
            object : Parcelable.Creator<UpdateDeviceNicknameRequest> {
                override fun createFromParcel(source: Parcel): UpdateDeviceNicknameRequest {
                    return UpdateDeviceNicknameRequest(
                        applicationId = source.readString()!!,
                        deviceId = source.readString()!!,
                        newDeviceName = source.readString()!!,
                        correlationId = source.readString()!!
                    )
                }

                override fun newArray(size: Int): Array<UpdateDeviceNicknameRequest?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
