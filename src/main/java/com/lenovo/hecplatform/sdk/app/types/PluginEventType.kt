/*
 * Enumerates plugin event kinds, from start and stop outcomes to command responses, plus Unknown.
 */
package com.lenovo.hecplatform.sdk.app.types

enum class PluginEventType{
    Unknown,
    PluginStartedEvent,
    PluginStoppedEvent,
    PluginFailedToStartEvent,
    PluginFailedToStopEvent,
    PluginLifeCycleEvent,
    PluginCommandResponseEvent
}
