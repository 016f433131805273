/*
 * Immutable handshake record that carries ids, the jpake value, and screen resolution and DPI, all
 * as strings.
 */
package com.lenovo.hec.companionapp.messaging.domain

import android.os.Build

internal data class HandshakePacket (
    val correlationId: String,
    val verb: String,
    val clientId: String,
    val serverId: String,
    val jpake: String,
    val resolutionX:String,
    val resolutionY: String,
    val dpiX: String,
    val dpiY: String,
    val appVersion:String = "2.1.0.156",
    val deviceModel: String = Build.MODEL,
)
