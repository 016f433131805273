package com.lenovo.hecplatform.sdk.app.types

import android.os.Parcel
import android.os.Parcelable

/**
 * Class that carries the logged in user info.
 */
data class UserInfo(
    /**
     * The user identifier that is available.
     * In case of user information not available, the value is null
     */
    val userUUID: String? = null,
    /**
     * The user email address that is available.
     * In case of user email not available, the value is null
     */
    val userEmail: String?,
    /**
     * The user Name that is available.
     * In case of user name not available, the value is null
     */
    val userName: String ? = null,
    /**
     * The user phone number that is available.
     * In case of user phone number not available, the value is null
     */
    val phoneNumber: String?
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Fields are written in constructor order, and createFromParcel reads them back by position
     * only, so both sides must change together.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.let {
            it.writeString(userUUID)
            it.writeString(userEmail)
            it.writeString(userName)
            it.writeString(phoneNumber)
        }
    }

    /**
     * Parcelable creator class
     */
    class Creator : Parcelable.Creator<UserInfo> {
        override fun createFromParcel(parcel: Parcel): UserInfo {
            return parcel.let {
                // Reads the four strings in the order writeToParcel wrote them. Any of them may
                // come back null.
                UserInfo(it.readString(), it.readString(), it.readString(), it.readString())
            }
        }

        override fun newArray(size: Int): Array<UserInfo?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UserInfo> = Creator()
    }
}
