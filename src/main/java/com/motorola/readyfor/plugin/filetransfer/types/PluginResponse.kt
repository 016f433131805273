/*
 * Lists five plugin response kinds, from success and errors to Unknown.
 */
package com.motorola.readyfor.plugin.filetransfer.types

enum class PluginResponse {
    OnSuccess,
    OnGenericError,
    OnAlreadyRunning,
    OnRequest,
    Unknown
}
