/*
 * Holds a command response as two plain strings, so code is not typed as CommandResponseCode.
 */
package com.motorola.readyfor.plugin.filetransfer.types

data class CommandResponseEvent(
    val code: String,
    val reason: String,
)
