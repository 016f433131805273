/*
 * Reports a plugin's reply to a command, matched to it by correlationId; code defaults to Unknown
 * and response to null when not given.
 */
package com.lenovo.hecplatform.sdk.app.types.plugin

/**
 * Class for responding to plugin command event
 */
data class PluginCommandResponseEvent(
    val code: CommandResponseCode = CommandResponseCode.Unknown,
    val response: String? = null,
    override val correlationId: String,
    override val contextStr: String? = null,
    override val pluginId: String
) : PluginEvent() {

    enum class CommandResponseCode {
        Unknown,
        OK,
        ERROR
    }

}
