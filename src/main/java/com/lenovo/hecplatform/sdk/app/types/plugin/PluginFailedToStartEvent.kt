/*
 * Reports that a plugin could not start; reason defaults to Unknown and uses this class's own
 * nested enum, separate from the stop event's.
 */
package com.lenovo.hecplatform.sdk.app.types.plugin

/**
 * Class to notify failed to start event
 */
data class PluginFailedToStartEvent(
    val reason: PluginEventReason = PluginEventReason.Unknown,
    override val correlationId: String,
    override val contextStr: String? = null,
    override val pluginId: String
) : PluginEvent() {

    enum class PluginEventReason {
        Unknown,
        GenericError,
        TamperedWith,
        AlreadyRunning,
        NotAvailable
    }

}
