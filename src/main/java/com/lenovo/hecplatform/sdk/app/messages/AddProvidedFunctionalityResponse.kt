/*
 * Parcels a response made of a success flag, an optional error message and a correlation ID.
 * writeToParcel and createFromParcel must keep the same field order.
 */
package com.lenovo.hecplatform.sdk.app.messages

import android.os.Parcel
import android.os.Parcelable
import com.lenovo.hecplatform.sdk.app.types.BaseResponse

data class AddProvidedFunctionalityResponse(
    override val success: Boolean,
    override val errorMessage: String? = null,
    override val correlationId: String
) : BaseResponse(), Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Parcel has no boolean write here, so the flag travels as an int: true becomes 1 and
        // false 0. The reader treats any nonzero value as true.
        parcel.writeInt(if (success) 1 else 0)
        parcel.writeString(errorMessage)
        parcel.writeString(correlationId)
    }

    companion object CREATOR : Parcelable.Creator<AddProvidedFunctionalityResponse> {
        override fun createFromParcel(parcel: Parcel): AddProvidedFunctionalityResponse {
            val success = parcel.readInt() != 0
            // There is no !! here, so a null error message comes back as null, unlike
            // correlationId below, which must be non-null.
            val errorMessage = parcel.readString()
            val correlationId = parcel.readString()!!

            return AddProvidedFunctionalityResponse(
                success,
                errorMessage,
                correlationId
            )
        }

        override fun newArray(size: Int): Array<AddProvidedFunctionalityResponse?> {
            return arrayOfNulls(size)
        }
    }
}
