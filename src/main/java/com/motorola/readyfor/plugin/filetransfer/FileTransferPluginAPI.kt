/*
 * Holds one plugin identifier as a companion constant, plus a per-instance tag string.
 */
package com.motorola.readyfor.plugin.filetransfer

class FileTransferPluginAPI {
    val tag = "FileTransferPluginAPI"

    companion object {
        const val PLUGIN_ID = "db587cf7-e0e7-41e4-a30d-7e8e9b8f8e22"
    }
}
