/*
 * Parcelable result of a feature catalog refresh. It is flattened to an int flag, a nullable error
 * message and a correlation id, and CREATOR rebuilds it by reading the same three values in the
 * same order.
 */
package com.lenovo.hecplatform.sdk.app.messages

import android.os.Parcel
import android.os.Parcelable
import com.lenovo.hecplatform.sdk.app.types.BaseResponse

/**
 * Response to a feature catalog refresh request
 */
data class RefreshFeatureCatalogResponse(
    override val success: Boolean,
    override val errorMessage: String? = null,
    override val correlationId: String
) : BaseResponse(), Parcelable {

    override fun describeContents(): Int = 0

    /**
     * Example: with success=false and errorMessage "timeout", the parcel holds 0, then "timeout",
     * then the correlationId.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (success) 1 else 0)
        parcel.writeString(errorMessage)
        parcel.writeString(correlationId)
    }

    companion object CREATOR : Parcelable.Creator<RefreshFeatureCatalogResponse> {
        /**
         * readInt() != 0 maps 1 back to true; errorMessage stays null if null was written, while
         * correlationId must be present.
         */
        override fun createFromParcel(parcel: Parcel) =
            RefreshFeatureCatalogResponse(
                parcel.readInt() != 0,
                parcel.readString(),
                parcel.readString()!!
            )

        override fun newArray(size: Int): Array<RefreshFeatureCatalogResponse?> = arrayOfNulls(size)
    }
}
