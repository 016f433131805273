/*
 * Parcelable request to refresh the feature catalog. Unlike the device-list request, applicationId
 * has no default, so callers must supply both strings, which are written and read in the same
 * order.
 */
package com.lenovo.hecplatform.sdk.app.messages

import android.os.Parcel
import android.os.Parcelable
import com.lenovo.hecplatform.sdk.app.types.BaseRequest

/**
 * Request to refresh the feature catalog
 */
data class RefreshFeatureCatalogRequest(
    override val applicationId: String,
    override var correlationId: String
) : BaseRequest(), Parcelable {

    override fun describeContents(): Int = 0

    /**
     * Writes applicationId before correlationId, which is the order createFromParcel reads them
     * back.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(applicationId)
        parcel.writeString(correlationId)
    }

    companion object CREATOR : Parcelable.Creator<RefreshFeatureCatalogRequest> {
        /**
         * Both reads use !!, so a null string in the parcel throws NullPointerException rather
         * than yielding a request.
         */
        override fun createFromParcel(parcel: Parcel) =
            RefreshFeatureCatalogRequest(
                parcel.readString()!!,
                parcel.readString()!!
            )

        override fun newArray(size: Int): Array<RefreshFeatureCatalogRequest?> = arrayOfNulls(size)
    }
}
