/*
 * Parcels the outcome of a nickname update: a success flag written as an Int, a nullable error
 * message and a correlation id. Here correlationId is a val, so it cannot be reassigned after
 * construction. writeToParcel and CREATOR.createFromParcel must keep the same order.
 */
package com.lenovo.hecplatform.sdk.app.messages

import android.os.Parcel
import android.os.Parcelable
import com.lenovo.hecplatform.sdk.app.types.BaseResponse

data class UpdateDeviceNicknameResponse(
    override val success: Boolean,
    override val errorMessage: String? = null,
    override val correlationId: String,
) : BaseResponse(), Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // true is written as 1 and false as 0, and it is read back as "not equal to 0".
        dest.writeInt(if (success) 1 else 0)
        dest.writeString(errorMessage)
        dest.writeString(correlationId)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UpdateDeviceNicknameResponse> =
            object : Parcelable.Creator<UpdateDeviceNicknameResponse> {
                override fun createFromParcel(source: Parcel): UpdateDeviceNicknameResponse {
                    return UpdateDeviceNicknameResponse(
                        success = source.readInt() != 0,
                        errorMessage = source.readString(),
                        correlationId = source.readString()!!
                    )
                }

                override fun newArray(size: Int): Array<UpdateDeviceNicknameResponse?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
