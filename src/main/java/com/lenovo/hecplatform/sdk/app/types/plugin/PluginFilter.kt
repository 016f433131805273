package com.lenovo.hecplatform.sdk.app.types.plugin

import android.os.Parcel
import android.os.Parcelable
import com.lenovo.hecplatform.sdk.app.types.Platform

/**
 * Parcelable class PluginFilter. Used to filter plugins based on different attributes
 * os: the OS of the plugin.
 * platform: The platform the plugin is running on.
 * namePattern: A pattern of the plugin name.
 * applicationId: The application package/bundle ID of the plugin.
 */
data class PluginFilter(
    val os: String?,
    val platform: Platform,
    val namePattern: String,
    val applicationId: String
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Fields must be written in the same order createFromParcel reads them. Platform is stored by
     * its constant name, so renaming a constant breaks reading.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(this.os)
        parcel.writeString(this.platform.name)
        parcel.writeString(this.namePattern)
        parcel.writeString(this.applicationId)
    }

    class Creator : Parcelable.Creator<PluginFilter> {
        override fun createFromParcel(parcel: Parcel): PluginFilter {
            // Only os may be null. The other strings are read with !!, so a null written there
            // throws NullPointerException.
            val os = parcel.readString()
            // valueOf throws IllegalArgumentException if the name matches no Platform constant.
            val platform = Platform.valueOf(parcel.readString()!!)
            val namePattern = parcel.readString()!!
            val applicationId = parcel.readString()!!

            return PluginFilter(
                os,
                platform,
                namePattern,
                applicationId
            )
        }

        override fun newArray(size: Int): Array<out PluginFilter?> {
            return arrayOfNulls(size)
        }

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PluginFilter> = Creator()
    }
}
