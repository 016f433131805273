/*
 * Carries a request to start a user session as a Parcelable, holding the application id, a
 * redirectResponse string and a correlation id.
 */
package com.lenovo.hecplatform.sdk.app.messages

import android.os.Parcel
import android.os.Parcelable
import com.lenovo.hecplatform.sdk.app.types.BaseRequest

data class StartUserSessionRequest(
    override val applicationId: String,
    val redirectResponse: String,
    override var correlationId: String) : BaseRequest(), Parcelable {
    companion object CREATOR : Parcelable.Creator<StartUserSessionRequest> {
        override fun createFromParcel(source: Parcel?): StartUserSessionRequest {
            // Reads the three strings in the order writeToParcel writes them: applicationId,
            // redirectResponse, correlationId. Each must have been written non-null, since a null
            // fails the cast to String.
            return StartUserSessionRequest(
                source!!.readString() as String,
                source.readString() as String,
                source.readString() as String)
        }

        override fun newArray(size: Int): Array<StartUserSessionRequest?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel?, flags: Int) {
        dest!!.writeString(this.applicationId)
        dest.writeString(this.redirectResponse)
        dest.writeString(this.correlationId)
    }
}
