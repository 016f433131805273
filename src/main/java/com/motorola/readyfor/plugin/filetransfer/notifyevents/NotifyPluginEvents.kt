/*
 * Reports plugin lifecycle and command results to the host as PluginEvents named after
 * PluginEventType constants. Each event is logged and then passed to notify, whose result is
 * ignored. The started, failed and stopped events carry a plain string payload; only the command
 * response carries JSON.
 */
package com.motorola.readyfor.plugin.filetransfer.notifyevents

import com.lenovo.hecplatform.sdk.plugin.Helpers.JsonUtils
import com.lenovo.hecplatform.sdk.plugin.messages.PluginEvent
import com.lenovo.hecplatform.sdk.plugin.types.PluginEventType
import com.motorola.readyfor.plugin.filetransfer.PluginSDKApi
import com.motorola.readyfor.plugin.filetransfer.log.LogUtils
import com.motorola.readyfor.plugin.filetransfer.types.CommandResponseEvent

object NotifyPluginEvents {

    /**
     * The payload is the fixed string "Success" rather than JSON.
     */
    fun pluginStartedEvent(correlationId: String, sdkApi: PluginSDKApi, pluginId: String) {
        val event = PluginEvent(
            correlationId,
            PluginEventType.PluginStartedEvent.name,
            pluginId,
            "Success"
        )
        LogUtils.i("PluginStartedEvent: $event")
        sdkApi.notify(event)
    }

    fun pluginFailedToStartEvent(
        correlationId: String,
        sdkApi: PluginSDKApi,
        pluginId: String,
        reason: String
    ) {
        val event = PluginEvent(
            correlationId,
            PluginEventType.PluginFailedToStartEvent.name,
            pluginId,
            reason
        )
        // Logged at error level, which LogUtils always writes.
        LogUtils.e("FailedToStartEvent: $event")
        sdkApi.notify(event)
    }

    fun pluginStoppedEvent(
        correlationId: String,
        sdkApi: PluginSDKApi,
        pluginId: String,
        reason: String
    ) {
        val event = PluginEvent(
            correlationId,
            PluginEventType.PluginStoppedEvent.name,
            pluginId,
            reason
        )
        LogUtils.i("PluginStoppedEvent: $event")
        sdkApi.notify(event)
    }

    /**
     * The parameter order differs from the lifecycle methods because correlationId comes third
     * here. Since all of these are Strings, a call with swapped arguments still compiles.
     */
    fun pluginCommandResponseEvent(
        sdkApi: PluginSDKApi,
        pluginId: String,
        correlationId: String,
        code: String,
        response: String
    ) {
        val pluginEventType = PluginEventType.PluginCommandResponseEvent.name
        // code and response are wrapped in CommandResponseEvent and serialized with the SDK's Gson
        // to form the payload.
        val commandResponseEvent = CommandResponseEvent(code, response)
        val event = PluginEvent(
            correlationId,
            pluginEventType,
            pluginId,
            JsonUtils.getGson().toJson(commandResponseEvent)
        )
        LogUtils.i("Plugin CommandResponseEvent: $event")
        sdkApi.notify(event)
    }
}
