/*
 * Hands out one lazily created implementation of IFileTransferLibrary that talks to the Go
 * library. Every type string, known or not, returns that same shared instance.
 */
package com.motorola.readyfor.plugin.filetransfer.filetransferlib

import com.motorola.readyfor.plugin.filetransfer.log.LogUtils

object FileTransferManager {
    const val LIBRARY_TYPE_GO = "go_library"

    /**
     * Get an instance of [IFileTransferLibrary] for this type.
     *
     * @return IFileTransferLibrary
     */
    fun getFileTransferLibrary(type: String): IFileTransferLibrary {
        return when (type) {
            LIBRARY_TYPE_GO -> {
                LogUtils.i("Return go library implementation for file transfer")
                mGoFileTransferLibrary
            }
            else -> {
                // Unknown types fall back silently to the same instance, without logging.
                mGoFileTransferLibrary
            }
        }
    }

    /**
     * Kotlin's default lazy is synchronized, so concurrent first calls still create only one
     * instance.
     */
    private val mGoFileTransferLibrary: IFileTransferLibrary by lazy { FileTransferGoLibraryImpl() }
}
