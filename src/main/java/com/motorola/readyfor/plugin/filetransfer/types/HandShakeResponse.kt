/*
 * Pairs a correlation id with a status string for a handshake reply.
 */
package com.motorola.readyfor.plugin.filetransfer.types

data class HandShakeResponse(
    val correlationId:String,
    val status:String,
)
