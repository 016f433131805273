/*
 * Answers a transfer by correlationId with a deviceId and a fileDownloadPath, all held as plain
 * strings.
 */
package com.motorola.readyfor.plugin.filetransfer.types

data class FileTransferUserAckResponse(
    val correlationId: String,
    val deviceId: String,
    val fileDownloadPath: String,
)
