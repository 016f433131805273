package app.plugin

import com.lenovo.hecplatform.sdk.plugin.Helpers.JsonUtils
import com.lenovo.hecplatform.sdk.plugin.messages.PluginEvent

object PluginEventCreator {
    private const val TAG = "PluginEventCreator"

    /** Copies the event, carrying the whole original event serialized as JSON in its context. */
    fun transferEvent(pluginEvent: PluginEvent): PluginEvent {
        val context = JsonUtils.getGson().toJson(pluginEvent)
        PluginLog.log(TAG, "transferEvent context:$context")
        // Correlation, event and plugin ids are copied unchanged; only the context is replaced by
        // the serialized event.
        return PluginEvent(
            pluginEvent.correlationId, pluginEvent.eventId, pluginEvent.pluginId, context
        )
    }
}
