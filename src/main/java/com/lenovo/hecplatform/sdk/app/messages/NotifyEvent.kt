/*
 * Event message holding a type, the time it was triggered and an optional serialized plugin
 * payload.
 */
package com.lenovo.hecplatform.sdk.app.messages

import android.os.Parcelable
import java.time.OffsetDateTime
import kotlinx.parcelize.Parcelize

@Parcelize
data class NotifyEvent(val type: String, val triggeredOnTs: OffsetDateTime, val serializedPluginEvent: String?) :
    Parcelable
