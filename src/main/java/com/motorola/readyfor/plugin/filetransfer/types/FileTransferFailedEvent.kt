/*
 * Describes a failed transfer; reason defaults to eTransferFailedReason.Unknown.name, but the
 * nullable reasonDesc has no default and must be passed.
 */
package com.motorola.readyfor.plugin.filetransfer.types

data class FileTransferFailedEvent(
    val correlationId: String,
    val pluginId: String,
    val reason: String = eTransferFailedReason.Unknown.name,
    val reasonDesc: String?,
)
