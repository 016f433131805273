/*
 * Fields of a handshake connect packet. Mode, audio and scale are nullable, while ip and port are
 * always required strings.
 */
package com.lenovo.hec.companionapp.messaging.domain

internal data class HandshakeConnectPacket(
    val correlationId: String,
    val verb: String,
    val clientId: String,
    val serverId: String,
    val mode: String?,
    val audio: String?,
    val scale: Int?,
    val ip: String,
    val port: String
)
