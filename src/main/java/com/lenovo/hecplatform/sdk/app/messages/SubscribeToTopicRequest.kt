/*
 * Asks to subscribe an application to a named topic and crosses a Parcel as three strings. The
 * write order in writeToParcel must match the read order in the Parcel constructor.
 */
package com.lenovo.hecplatform.sdk.app.messages

import android.os.Parcel
import android.os.Parcelable
import com.lenovo.hecplatform.sdk.app.types.BaseRequest

data class SubscribeToTopicRequest (
    override val applicationId: String,
    val topic: String,
    override var correlationId: String
    ) : BaseRequest(), Parcelable {

    /**
     * All three fields are non-null, so any null string in the Parcel makes the !! reads throw.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(applicationId)
        parcel.writeString(topic)
        parcel.writeString(correlationId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SubscribeToTopicRequest> {
        override fun createFromParcel(parcel: Parcel): SubscribeToTopicRequest {
            return SubscribeToTopicRequest(parcel)
        }

        override fun newArray(size: Int): Array<SubscribeToTopicRequest?> {
            return arrayOfNulls(size)
        }
    }
}
