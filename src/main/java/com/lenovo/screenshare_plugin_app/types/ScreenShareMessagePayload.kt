/*
 * Serializable data class, so its three strings give value equality and copy().
 */
package com.lenovo.screenshare_plugin_app.types

import kotlinx.serialization.Serializable

@Serializable
data class ScreenShareMessagePayload(
    val messageType: String,
    val payload: String,
    val correlationId: String
)
