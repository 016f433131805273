/*
 * Carries an application id, a topic and a correlation id across process boundaries as an Android
 * Parcel. writeToParcel writes the three strings in a fixed order, and CREATOR.createFromParcel
 * reads them back in that same order, so any added or moved field must be changed in both places.
 */
package com.lenovo.hecplatform.sdk.app.messages

import android.os.Parcel
import android.os.Parcelable
import com.lenovo.hecplatform.sdk.app.types.BaseRequest

data class UnsubscribeFromTopicRequest(
    override val applicationId: String,
    val topic: String,
    override var correlationId: String,
) : BaseRequest(), Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The order of these writes is the parcel layout that createFromParcel expects:
        // applicationId, then topic, then correlationId.
        dest.writeString(applicationId)
        dest.writeString(topic)
        dest.writeString(correlationId)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UnsubscribeFromTopicRequest> =
            object : Parcelable.Creator<UnsubscribeFromTopicRequest> {
                override fun createFromParcel(source: Parcel): UnsubscribeFromTopicRequest {
                    return UnsubscribeFromTopicRequest(
                        applicationId = source.readString()!!,
                        topic = source.readString()!!,
                        correlationId = source.readString()!!
                    )
                }

                override fun newArray(size: Int): Array<UnsubscribeFromTopicRequest?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
