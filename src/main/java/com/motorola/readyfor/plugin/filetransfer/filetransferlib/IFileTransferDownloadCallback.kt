package com.motorola.readyfor.plugin.filetransfer.filetransferlib

/**
 * Receives relayed Go library events for one download. onFileLibReady delivers the request id that
 * stopDownload needs.
 */
interface IFileTransferDownloadCallback {

    /**
     * On File transfer Start for downloader
     */
    fun onFileLibReady(requestId: String)

    /**
     * On File transfer failure
     */
    fun onFileTransferFailure(code: Int, reason: String)

    /**
     * On File transfer progress
     */
    fun onFileTransferProgress(type: Int, totalSize: Long, completedSize: Long)

    /**
     * On File transfer complete
     */
    fun onFileTransferComplete(totalSize: Long)
}
