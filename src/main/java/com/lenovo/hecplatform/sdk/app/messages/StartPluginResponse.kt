/*
 * Carries the outcome of a start-plugin request as a Parcelable: a success flag, an optional UUID
 * and error message, and the correlation id of the request it answers.
 */
package com.lenovo.hecplatform.sdk.app.messages

import android.os.Parcel
import android.os.Parcelable
import com.lenovo.hecplatform.sdk.app.types.BaseResponse

data class StartPluginResponse (
    override val success: Boolean,
    val UUID: String? = null,
    override val errorMessage: String? = null,
    override val correlationId: String) : BaseResponse(), Parcelable {

    companion object CREATOR : Parcelable.Creator<StartPluginResponse> {
        override fun createFromParcel(source: Parcel?): StartPluginResponse {
            // Success travels as an int, and any nonzero value reads back as true. UUID and
            // errorMessage may be null, but correlationId must not be, since its read is cast to
            // String.
            return StartPluginResponse(
                    source!!.readInt() != 0,
                    source.readString(),
                    source.readString(),
                    source.readString() as String)
        }

        override fun newArray(size: Int): Array<StartPluginResponse?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel?, flags: Int) {
        dest!!.writeInt(if (this.success) 1 else 0)
        dest.writeString(this.UUID)
        dest.writeString(this.errorMessage)
        dest.writeString(this.correlationId)
    }
}
