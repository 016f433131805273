/*
 * Gson in SendPersistParametersUseCase uses these property names as the JSON keys.
 */
package com.lenovo.hec.companionapp.screenshare.domain.model

data class PersistParametersPacket(
    val correlationId: String,
    val verb: String,
    val clientId: String,
    val serverId: String,
    val mode: String?,
    val audio: String?,
    val scale: Int?
)
