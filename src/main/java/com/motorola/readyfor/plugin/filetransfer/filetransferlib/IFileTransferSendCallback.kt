package com.motorola.readyfor.plugin.filetransfer.filetransferlib

import android.content.Context

/**
 * onFileLibReady arrives only after the library's onRequest and carries the stored request id.
 * requestInfo may be null. serverIp receives the deviceId reported by the library.
 */
interface IFileTransferSendCallback {
    /**
     * On File transfer Start for sender
     * @param requestId Input RequestId Id
     * @param serverIp Server ip
     * @param port Port number
     * @param timeout Timeout value for the file transfer
     * @param requestInfo Request Info value
     *
     */
    fun onFileLibReady(appContext: Context, requestId: String, serverIp: String, port: Long, timeout: Long, requestInfo: String?)

    /**
     * On File transfer failure
     */
    fun onFileTransferFailure(code: Int, reason: String?)

    /**
     * On File transfer progress
     */
    fun onFileTransferProgress(type: Int, totalSize: Long, completedSize: Long)

    /**
     * On File transfer complete
     */
    fun onFileTransferComplete(totalSize: Long)
}
