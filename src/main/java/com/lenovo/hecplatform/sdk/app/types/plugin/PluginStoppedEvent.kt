package com.lenovo.hecplatform.sdk.app.types.plugin

/**
 * Data class PluginStoppedEvent. Triggered when the plugin was stopped.
 * reason: The reason the plugin was stopped.
 */
data class PluginStoppedEvent(
    val reason: Reason = Reason.Unknown,
    override val correlationId: String,
    override val contextStr: String? = null,
    override val pluginId: String
) : PluginEvent() {
    /**
     * Unknown is the default reason when the caller gives none.
     */
    enum class Reason {
        Unknown,
        OnRequest,
        OnFailure,
        HealthFailed,
        GenericError
    }
}
