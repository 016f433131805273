package com.lenovo.hecplatform.sdk.app.types.plugin

import android.os.Parcel
import android.os.Parcelable
import com.lenovo.hecplatform.sdk.app.types.RequiredCapabilityLocation

/**
 * The definition of required capability of app.
 *
 * @property type The type of required capability.
 * @property location Where the required capability is located.
 * @see com.lenovo.hecplatform.sdk.app.types.RequiredCapabilityLocation
 */
data class RequiredCapability(val type: String, val location: RequiredCapabilityLocation) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // createFromParcel reads type and then location, so both sides must keep this order.
        parcel.writeString(type)
        parcel.writeString(location.name)
    }

    class Creator : Parcelable.Creator<RequiredCapability> {
        override fun createFromParcel(parcel: Parcel): RequiredCapability {
            val type = parcel.readString()!!
            // valueOf throws IllegalArgumentException if the name matches no constant, such as
            // after a rename on one side. A null string fails on !! first.
            val location = RequiredCapabilityLocation.valueOf(parcel.readString()!!)
            return RequiredCapability(type, location)
        }

        override fun newArray(size: Int): Array<RequiredCapability?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RequiredCapability> = Creator()
    }
}
