package com.lenovo.hecplatform.sdk.app.types.plugin

/**
 * Data class PluginStartedEvent. Triggered when the plugin was started.
 */
data class PluginStartedEvent(
    override val correlationId: String,
    override val contextStr: String? = null,
    override val pluginId: String
) : PluginEvent()
