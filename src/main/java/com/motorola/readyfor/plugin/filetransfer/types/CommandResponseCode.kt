/*
 * Defines three response codes, Unknown, OK and ERROR, whose ordinals follow their declaration
 * order.
 */
package com.motorola.readyfor.plugin.filetransfer.types

enum class CommandResponseCode {
    Unknown,
    OK,
    ERROR,
}
