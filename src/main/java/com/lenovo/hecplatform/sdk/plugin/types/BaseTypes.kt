package com.lenovo.hecplatform.sdk.plugin.types

/**
 * The correlation identifier lets a response be matched to its request.
 */
abstract class BaseRequest {
    abstract val correlationId: String
}

abstract class BaseResponse {
    abstract val success: Boolean
    abstract val errorMessage: String?
    abstract val correlationId: String
}

enum class PluginCommandType {
    /** Handled by the plugin only. */
    Local,

    /** Sent to the remote device over the plugin's connection. */
    Connected
}

enum class PluginEventType {
    Unknown,
    PluginStartedEvent,
    PluginStoppedEvent,
    PluginFailedToStartEvent,
    PluginFailedToStopEvent,
    PluginLifeCycleEvent,
    PluginCommandResponseEvent
}

/**
 * Plugin-to-plugin message: a type name and its JSON body.
 */
data class CustomMessagePayload(val type: String, val payload: String)
