/*
 * A minimal packet: only verb is required, and the other fields default to empty strings.
 */
package com.lenovo.hec.companionapp.messaging.domain

internal data class BasePacket(
    val correlationId: String = "",
    val verb: String,
    val clientId: String = "",
    val serverId: String = ""
)
