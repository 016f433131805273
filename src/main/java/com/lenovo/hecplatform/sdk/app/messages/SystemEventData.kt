/*
 * Wraps the timestamp of a system event so it can cross a Parcel, storing the OffsetDateTime
 * through Java serialization rather than as primitive fields.
 */
package com.lenovo.hecplatform.sdk.app.messages

import android.os.Parcel
import android.os.Parcelable
import java.time.OffsetDateTime

data class SystemEventData(val triggeredOnTs: OffsetDateTime) : Parcelable {

    /**
     * The read value is cast back to OffsetDateTime, so a null or any other type throws here.
     */
    constructor(parcel: Parcel) : this(
        parcel.readSerializable()!! as OffsetDateTime
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeSerializable(triggeredOnTs)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SystemEventData> {
        override fun createFromParcel(parcel: Parcel): SystemEventData {
            return SystemEventData(parcel)
        }

        override fun newArray(size: Int): Array<SystemEventData?> {
            return arrayOfNulls(size)
        }
    }

}
