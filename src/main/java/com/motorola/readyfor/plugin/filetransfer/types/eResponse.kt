/*
 * Enumerates eight response outcomes covering user choice, size and storage limits, busy state and
 * certificates.
 */
package com.motorola.readyfor.plugin.filetransfer.types

enum class eResponse{
    UserAccepted,
    UserRejected,
    UserNotResponded,
    FileSizeExceeded,
    StorageSpaceInsufficient,
    PluginBusy,
    UnKnown,
    InvalidCertificate

}
