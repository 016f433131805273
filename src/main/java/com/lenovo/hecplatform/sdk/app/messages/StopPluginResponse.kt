/*
 * Carries the outcome of a stop-plugin call across an Android Parcel. writeToParcel writes success
 * as an int, then errorMessage, then correlationId, and the Parcel constructor reads them back in
 * that same order, so both must change together.
 */
package com.lenovo.hecplatform.sdk.app.messages

import android.os.Parcel
import android.os.Parcelable
import com.lenovo.hecplatform.sdk.app.types.BaseResponse

data class StopPluginResponse(
    override val success: Boolean,
    override val errorMessage: String? = null,
    override val correlationId: String,
) : BaseResponse(), Parcelable {
    /**
     * A non-zero int decodes as true, errorMessage may come back null, and a null correlationId
     * makes the !! read throw.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt() != 0,
        parcel.readString() ,
        parcel.readString()!!)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (success) 1 else 0)
        parcel.writeString(errorMessage)
        parcel.writeString(correlationId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<StopPluginResponse> {
        override fun createFromParcel(parcel: Parcel): StopPluginResponse {
            return StopPluginResponse(parcel)
        }

        override fun newArray(size: Int): Array<StopPluginResponse?> {
            return arrayOfNulls(size)
        }
    }
}
