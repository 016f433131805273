/*
 * A failure packet pairing correlationId and verb with a code. appVersion defaults to a fixed
 * string and deviceModel to Build.MODEL.
 */
package com.lenovo.hec.companionapp.messaging.domain

import android.os.Build

internal data class FailedPacket(
    val correlationId: String,
    val verb: String,
    val code: String,
    val appVersion: String = "2.1.0.156",
    val deviceModel: String = Build.MODEL
)
