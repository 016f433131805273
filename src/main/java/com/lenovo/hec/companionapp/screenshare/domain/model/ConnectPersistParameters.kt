/*
 * Holds the parameters of a screen-share connection; mode, audio flag and scale may be null.
 */
package com.lenovo.hec.companionapp.screenshare.domain.model

data class ConnectPersistParameters(

    val correlationId: String,
    val verb: String,
    val clientId: String,
    val serverId: String,
    val mode: String?,
    val isAudioEnabled: Boolean?,
    val scale: Int?
)
