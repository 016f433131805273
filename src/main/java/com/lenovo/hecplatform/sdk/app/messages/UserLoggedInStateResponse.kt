/*
 * Carries a reply about the user's login state, with optional user details, across an Android
 * Parcel. writeToParcel writes the fields in a fixed order, and the Parcel constructor, reached
 * through CREATOR, reads them back in that same order.
 */
package com.lenovo.hecplatform.sdk.app.messages

import android.os.Parcel
import android.os.Parcelable
import com.lenovo.hecplatform.sdk.app.types.BaseResponse
import com.lenovo.hecplatform.sdk.app.types.UserInfo
import com.lenovo.hecplatform.sdk.app.types.eUserLoggedInState

data class UserLoggedInStateResponse(
    override val success: Boolean,
    override val errorMessage: String?,
    override var correlationId: String,
    val loggedInState: eUserLoggedInState,
    val userInfo: UserInfo?
) : BaseResponse(), Parcelable {
    /**
     * Reads must follow the exact order of writeToParcel, because any reordering shifts every
     * later field.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt() != 0,
        parcel.readString(),
        parcel.readString()!!,
        eUserLoggedInState.valueOf(parcel.readString()!!),
        if (parcel.readInt() == 0) null else UserInfo.CREATOR.createFromParcel(parcel),

        )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (success) 1 else 0)
        parcel.writeString(errorMessage)
        parcel.writeString(correlationId)
        // The enum is stored by name, so valueOf on read throws IllegalArgumentException if the
        // name is not a current constant.
        parcel.writeString(loggedInState.name)
        parcel.writeInt(if (userInfo == null) 0 else 1)
        userInfo?.writeToParcel(parcel, flags)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<UserLoggedInStateResponse> {
        override fun createFromParcel(parcel: Parcel): UserLoggedInStateResponse {
            return UserLoggedInStateResponse(parcel)
        }

        override fun newArray(size: Int): Array<UserLoggedInStateResponse?> {
            return arrayOfNulls(size)
        }
    }
}
