/*
 * Gathers the command names, event ids, JSON keys, message types and limits for file transfer. The
 * download folder path is the only value computed at runtime.
 */
package com.motorola.readyfor.plugin.filetransfer.helpers

object Constants {
    const val CMD_ACCEPT = "filetransferAccepted"
    const val CMD_REJECT = "filetransferRejected"
    const val DOWNLOAD_PATH = "Freestyle"
    /**
     * Not const, because it calls Utils when the object first loads. It resolves to the external
     * storage directory plus "/download".
     */
    internal val DOWNLOAD_ABSOLUTE_PATH = "${Utils.getExternalStorageDirectory().path}/download"
    const val FILE_KEY = "file"
    const val FILE_NAME_KEY = "name"
    const val FILE_SIZE_KEY = "size"
    const val MESSAGE_TYPE_MQTT = "mqtt"
    const val CMD_SEND_FILE = "sendFileTo"
    const val CMD_CANCEL = "cancelFileTransfer"
    const val STOP_PLUGIN_TYPE = "RemoteStopPluginRequest"
    const val FILE_ACCEPT_EVENT_ID = "FileTransferAcceptEvent"
    const val FILE_PROGRESS_EVENT_ID = "FileTransferInProgressEvent"
    const val FILE_COMPLETE_EVENT_ID = "FileTransferCompleteEvent"
    const val FILE_FAILED_EVENT_ID = "FileTransferFailedEvent"
    /**
     * 5 × 1024 × 1024 × 1024 = 5368709120 bytes.
     */
    const val MAX_ALLOWED_SIZE: Long = 5368709120 // 5 GB
    const val CID = "correlation_id"
    const val HANDSHAKE_REQUEST_TIME_OUT: Long = 90

    const val SIZE_FACTOR = 0.8f

    const val HANDSHAKE_REQUEST_TYPE = "HandShakeRequest"
    const val HANDSHAKE_RESPONSE_TYPE = "HandShakeResponse"
}
