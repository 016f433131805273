/*
 * Holds one plugin event (correlation, event and plugin ids plus an optional context string) and
 * flattens it to a Parcel. writeToParcel and CREATOR.createFromParcel handle the four strings in
 * the same order, so they must change together.
 */
package com.lenovo.hecplatform.sdk.plugin.messages

import android.os.Parcel
import android.os.Parcelable

/**
 * Data model for plugin events
 */
data class PluginEvent(var correlationId: String,
                       var eventId: String,
                       var pluginId: String,
                       var context: String?) : Parcelable {
    companion object CREATOR : Parcelable.Creator<PluginEvent> {
        /**
         * Only context may be null; a null in any of the first three slots makes the !! reads
         * throw NullPointerException.
         */
        override fun createFromParcel(parcel: Parcel): PluginEvent {
            return PluginEvent(
                correlationId = parcel.readString()!!,
                eventId = parcel.readString()!!,
                pluginId = parcel.readString()!!,
                context = parcel.readString())
        }

        override fun newArray(size: Int): Array<PluginEvent?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(correlationId)
        parcel.writeString(eventId)
        parcel.writeString(pluginId)
        // writeString accepts null here, matching the nullable read of context on the other side.
        parcel.writeString(context)
    }
}
