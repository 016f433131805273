package com.lenovo.hecplatform.sdk.app.types.plugin

/**
 * Base class for plugin events
 */
sealed class PluginEvent {

    /**
     * Identifier of the plugin
     */
    abstract val pluginId: String

    /**
     * Correlation identifier of the event
     */
    abstract val correlationId: String

    /**
     * Plugin context string, if any
     */
    abstract val contextStr: String?

}
