/*
 * Names three transfer failure reasons: unknown, generic and network errors.
 */
package com.motorola.readyfor.plugin.filetransfer.types

enum class eTransferFailedReason{
    Unknown,
    GenericError,
    NetworkError
}
