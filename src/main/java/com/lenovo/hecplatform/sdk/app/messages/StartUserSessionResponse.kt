/*
 * Carries the outcome of a user-session start as a Parcelable, with a success flag, an optional
 * error message, a correlation id and an optional UserInfo. The nested UserInfo is written and
 * read through its own Parcelable code.
 */
package com.lenovo.hecplatform.sdk.app.messages

import android.os.Parcel
import android.os.Parcelable
import com.lenovo.hecplatform.sdk.app.types.BaseResponse
import com.lenovo.hecplatform.sdk.app.types.UserInfo

data class StartUserSessionResponse (
    override val success: Boolean,
    override val errorMessage: String? = null,
    override var correlationId: String,
    val userInfo: UserInfo?) : BaseResponse(), Parcelable {

    companion object CREATOR : Parcelable.Creator<StartUserSessionResponse> {
        override fun createFromParcel(source: Parcel?): StartUserSessionResponse {
            // A zero marker int yields a null userInfo without reading further; otherwise
            // UserInfo.CREATOR reads the data that follows.
            return StartUserSessionResponse(
                source!!.readInt() != 0,
                source.readString(),
                source.readString() as String,
                if (source.readInt() == 0) null else UserInfo.CREATOR.createFromParcel(source))
        }

        override fun newArray(size: Int): Array<StartUserSessionResponse?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0;
    }

    override fun writeToParcel(dest: Parcel?, flags: Int) {
        dest!!.writeInt(if (this.success) 1 else 0)
        dest.writeString(this.errorMessage)
        dest.writeString(this.correlationId)
        // Writes 1 when userInfo is present and 0 otherwise, so createFromParcel knows whether any
        // UserInfo data follows.
        dest.writeInt(if (this.userInfo == null) 0 else 1)

        if (this.userInfo != null) {
            this.userInfo.writeToParcel(dest, flags)
        }
    }
}
