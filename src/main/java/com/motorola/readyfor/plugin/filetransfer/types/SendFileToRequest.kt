/*
 * Bundles URI strings with a device name; nothing requires the list to be non-empty.
 */
package com.motorola.readyfor.plugin.filetransfer.types

data class SendFileToRequest(
    val uris: List<String>,
    val deviceName:String
)
