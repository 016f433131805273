package com.lenovo.hecplatform.sdk.app.types.plugin

/**
 * Data class PluginLifeCycleEvent. Describes a plugin event.
 * reason: The reason for the lifecycle event.
 */
data class  PluginLifeCycleEvent(
    val reason: PluginEventReason = PluginEventReason.Unknown,
    override val correlationId: String,
    override val contextStr: String? = null,
    override val pluginId: String
) : PluginEvent() {
    /**
     * Unknown is the default reason when the caller gives none.
     */
    enum class PluginEventReason {
        Unknown,
        LifecycleError,
        HardwareIssues
    }
}
