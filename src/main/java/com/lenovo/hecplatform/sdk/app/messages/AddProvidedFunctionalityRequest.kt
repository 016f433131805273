/*
 * Carries a device ID and a list of UUIDs across an Android Parcel, together with the application
 * and correlation IDs. writeToParcel and CREATOR.createFromParcel form a pair. The writer lays
 * fields down in a fixed order, and the reader must pull them back in exactly that order, because
 * a Parcel stores no field names.
 */
package com.lenovo.hecplatform.sdk.app.messages

import android.os.Parcel
import android.os.Parcelable
import com.lenovo.hecplatform.sdk.app.types.BaseRequest
import java.util.UUID

data class AddProvidedFunctionalityRequest(
    override val applicationId: String = "",
    val deviceId: String,
    val providedFunctionality: List<UUID>,
    override var correlationId: String
) : BaseRequest(), Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(applicationId)
        parcel.writeString(deviceId)
        // The count goes first so the reader knows how many UUIDs follow. For two entries the
        // parcel holds 2, then the two serialized UUIDs.
        parcel.writeInt(providedFunctionality.size)
        for (entry in providedFunctionality) {
            parcel.writeSerializable(entry)
        }
        parcel.writeString(correlationId)
    }

    companion object CREATOR : Parcelable.Creator<AddProvidedFunctionalityRequest> {
        override fun createFromParcel(parcel: Parcel): AddProvidedFunctionalityRequest {
            // The !! makes reading fail if a null string was written here.
            val applicationId = parcel.readString()!!
            val deviceId = parcel.readString()!!
            val size = parcel.readInt()
            val list = ArrayList<UUID>(size)
            for (i in 0 until size) {
                list.add(parcel.readSerializable() as UUID)
            }
            val correlationId = parcel.readString()!!

            return AddProvidedFunctionalityRequest(
                applicationId,
                deviceId,
                list,
                correlationId
            )
        }

        override fun newArray(size: Int): Array<AddProvidedFunctionalityRequest?> {
            return arrayOfNulls(size)
        }
    }
}
