/*
 * Identifies the transfer to cancel only by its correlationId; the request carries no other data.
 */
package com.motorola.readyfor.plugin.filetransfer.types

data class FileTransferUserCancelRequest(
    val correlationId: String,
)
