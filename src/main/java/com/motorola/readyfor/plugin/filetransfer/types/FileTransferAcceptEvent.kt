/*
 * Carries correlationId, pluginId, the remote device's id and name, and noOfFiles for one accepted
 * transfer.
 */
package com.motorola.readyfor.plugin.filetransfer.types

data class FileTransferAcceptEvent(
    val correlationId: String,
    val pluginId: String,
    val remoteDeviceId: String,
    val remoteDeviceName: String,
    val noOfFiles: Int,
)
