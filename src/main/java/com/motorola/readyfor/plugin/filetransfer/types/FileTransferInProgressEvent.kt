/*
 * Reports progress by pairing the transferred count with totalBytes, both Longs, for the transfer
 * with this correlationId.
 */
package com.motorola.readyfor.plugin.filetransfer.types

data class FileTransferInProgressEvent(
    val correlationId: String,
    val pluginId: String,
    val totalBytes: Long,
    val transferred: Long,
    val noOfFiles: Int,
)
