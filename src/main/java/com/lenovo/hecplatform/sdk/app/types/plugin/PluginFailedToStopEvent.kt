/*
 * Reports that a plugin could not stop; its nested reason enum has fewer cases than the start
 * event's and defaults to Unknown.
 */
package com.lenovo.hecplatform.sdk.app.types.plugin

/**
 * Class to notify failed to stop event
 */
data class PluginFailedToStopEvent(
    val reason: PluginEventReason = PluginEventReason.Unknown,
    override val correlationId: String,
    override val contextStr: String? = null,
    override val pluginId: String
) : PluginEvent() {

    enum class PluginEventReason {
        Unknown,
        GenericError,
        NotAvailable
    }

}
