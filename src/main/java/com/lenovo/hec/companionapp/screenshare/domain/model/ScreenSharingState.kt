/*
 * timeStamp starts as null; SetScreenSharingStateUseCase sets it in epoch seconds before storing.
 */
package com.lenovo.hec.companionapp.screenshare.domain.model

data class ScreenSharingState(
    val correlationId: String,
    val serverId: String,
    val isAudioEnabled: Boolean,
    val mode: String,
    val scale: Int,
    val timeStamp: Long? = null

)
