package com.lenovo.hecplatform.sdk.app.messages

import android.os.Parcel
import android.os.Parcelable
import com.lenovo.hecplatform.sdk.app.types.BaseRequest

/**
 * This class contains the necessary fields the application must have to get the user login state from the service
 *
 * @property applicationId App's application id
 * @property correlationId Unique id
 */
data class UserLoggedInStateRequest(
    override val applicationId: String,
    override var correlationId: String
) : BaseRequest(), Parcelable {
    /**
     * Zero means the parcel holds no file descriptors. This class writes only two strings.
     */
    override fun describeContents(): Int = 0

    /**
     * applicationId is written first, then correlationId. createFromParcel reads them back in the
     * same order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(applicationId)
        dest.writeString(correlationId)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UserLoggedInStateRequest> =
            object : Parcelable.Creator<UserLoggedInStateRequest> {
                override fun createFromParcel(source: Parcel): UserLoggedInStateRequest {
                    // Either string read back as null throws, since both properties are non-null.
                    return UserLoggedInStateRequest(
                        applicationId = source.readString()!!,
                        correlationId = source.readString()!!
                    )
                }

                override fun newArray(size: Int): Array<UserLoggedInStateRequest?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
