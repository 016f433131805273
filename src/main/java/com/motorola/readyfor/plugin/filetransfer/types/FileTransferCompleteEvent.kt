/*
 * Reports a finished transfer by correlationId and pluginId, with totalBytes as a Long and
 * noOfFiles.
 */
package com.motorola.readyfor.plugin.filetransfer.types

data class FileTransferCompleteEvent(
    val correlationId: String,
    val pluginId: String,
    val totalBytes: Long,
    val noOfFiles: Int,
)
