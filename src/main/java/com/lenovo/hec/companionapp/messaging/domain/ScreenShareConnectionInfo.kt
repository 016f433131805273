/*
 * Holds one screen-share connection result, with address, audio and encryption settings, as
 * read-only values.
 */
package com.lenovo.hec.companionapp.messaging.domain

/**
 * isDisconnect defaults to false unless set; mode and scale may be null.
 */
data class ScreenShareConnectionInfo(
    val correlationId: String,
    val ip: String,
    val autoConnect: Boolean,
    val audio: Boolean,
    val mode: String?,
    val scale: Int?,
    val serverId: String,
    val encryptionIdentity: String,
    val encryptionPairingKey: String,
    val isDisconnect: Boolean = false,
)
