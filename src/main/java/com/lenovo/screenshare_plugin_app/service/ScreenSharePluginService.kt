/*
 * Handles the messages exchanged with the PC plugin and routes them to the injected WebRTC
 * connection. handleMessage decodes each MQTT body as a ScreenShareMessagePayload and dispatches
 * on its message type. A connectionReady request runs startSession, which records the session
 * Destination, wires the connection's callbacks to the private senders, opens the viewer and
 * produces the offer. All outgoing traffic goes through send, which stamps the session's
 * correlation id and hands the message to the plugin SDK in a coroutine. The destination field is
 * the shared session state, and stop paths clear it.
 */
package com.lenovo.screenshare_plugin_app.service

import android.content.Intent
import android.os.IBinder
import com.lenovo.hecplatform.sdk.plugin.IPluginApi
import com.lenovo.hecplatform.sdk.plugin.PluginIpcService
import com.lenovo.hecplatform.sdk.plugin.PluginSDK
import com.lenovo.hecplatform.sdk.plugin.messages.MQTTMessagePayload
import com.lenovo.hecplatform.sdk.plugin.messages.MessageDestination
import com.lenovo.hecplatform.sdk.plugin.messages.MessageOrigin
import com.lenovo.hecplatform.sdk.plugin.messages.MessagePayload
import com.lenovo.hecplatform.sdk.plugin.messages.PluginEvent
import com.lenovo.hecplatform.sdk.plugin.types.PluginCommand
import com.lenovo.screenshare_plugin_app.ScreenShareActivity
import com.lenovo.screenshare_plugin_app.common.Constants
import com.lenovo.screenshare_plugin_app.common.MessageTypes
import com.lenovo.screenshare_plugin_app.common.PluginCommands
import com.lenovo.screenshare_plugin_app.rtc.Connection
import com.lenovo.screenshare_plugin_app.types.Destination
import com.lenovo.screenshare_plugin_app.types.ScreenShareMessagePayload
import com.lenovo.screenshare_plugin_app.util.CustomLogger
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import org.json.JSONObject

/**
 * The screen-share viewer plugin, bound by the agent app. The PC's plugin asks over MQTT for a
 * session ("connectionReady"); the phone opens ScreenShareActivity and sends its SDP offer, then
 * trades answer and ICE candidates with the PC. Audio, keyboard, orientation and stop requests
 * from the activity go back to the PC as MQTT messages.
 */
@AndroidEntryPoint(PluginIpcService::class)
class ScreenSharePluginService : Hilt_ScreenSharePluginService(), IPluginApi {

    /**
     * Hilt injects this when the service is created; every session step below works through it.
     */
    @Inject
    lateinit var connection: Connection

    override val TAG: String = "ScreenSharePluginService"

    override val pluginAPI: IPluginApi
        get() = this

    /**
     * Built lazily on first use, with this package as application id and Constants.UUID as plugin
     * id; start initializes it before use.
     */
    override val pluginSDK: PluginSDK by lazy {
        PluginSDK.PluginSDKBuilder().withApplicationId(packageName).withPluginId(Constants.UUID).withPlugin(this).build()
    }

    /**
     * Correlation id from the bind intent; notifyHost uses it unless a caller passes another one,
     * and it is empty if the extra is missing.
     */
    private var correlationId: String = ""
    /**
     * Non-null only while a session is open. startSession sets it; stop, the local stop command,
     * the remote stop message and onStopScreenShare clear it.
     */
    private var destination: Destination? = null

    override fun onBind(intent: Intent?): IBinder {
        correlationId = intent?.getStringExtra(Constants.CID).orEmpty()
        return super.onBind(intent)
    }

    /** Connects the plugin SDK to the agent (needed for the DTLS certificate), then reports the start. */
    override fun start() {
        crScope().launch {
            // The isInitialized check makes a repeated start skip a second initialize call.
            if (!pluginSDK.isInitialized) pluginSDK.initialize(applicationContext)
            notifyHost(Constants.PLUGIN_STARTED_EVENT, "Plugin is started")
        }
    }

    override fun stop(): Boolean {
        // connection.stop runs only with an open session, but the stopped event is sent either
        // way.
        if (destination != null) connection.stop()
        destination = null
        notifyHost(Constants.PLUGIN_STOPPED_EVENT, "Plugin is stopped")
        return true
    }

    override fun isHealthy(): Boolean = true

    /**
     * Only the StopScreenShare verb counts as local; every other verb returns false.
     */
    override fun canExecuteLocalPluginCommand(pluginCommand: PluginCommand): Boolean =
        pluginCommand.verb == PluginCommands.STOP_SCREEN_SHARE

    /** StopScreenShare from the app (e.g. the transport went down) ends the session. */
    override fun executeLocalPluginCommand(pluginCommand: PluginCommand): Boolean {
        // Without an open session the command does nothing, yet it still returns true.
        if (pluginCommand.verb == PluginCommands.STOP_SCREEN_SHARE && destination != null) {
            connection.stop()
            destination = null
        }
        return true
    }

    override fun executeConnectWithPluginCommand(pluginCommand: PluginCommand): Boolean = true

    override fun executeDisconnectFromPluginCommand(pluginCommand: PluginCommand): Boolean = true

    override suspend fun handleMessage(messageOrigin: MessageOrigin, messagePayload: MessagePayload) {
        // The cast only holds for MQTTMessagePayload, which MessagePayload.CREATOR always builds.
        // Another subtype throws ClassCastException, and a body that is not valid
        // ScreenShareMessagePayload JSON makes decodeFromString throw.
        val message = Json.decodeFromString<ScreenShareMessagePayload>((messagePayload as MQTTMessagePayload).payload)
        CustomLogger.d(TAG, "handleMessage ${message.messageType} from ${messageOrigin.deviceId}")
        // Message types not listed here fall through with no effect.
        when (message.messageType) {
            MessageTypes.CONNECTION_READY -> startSession(messageOrigin, message)
            MessageTypes.ANSWER -> connection.handleSDPAnswer(message.payload, ::sendIceCandidate)
            MessageTypes.CANDIDATE -> connection.handleIceCandidate(message.payload)
            // optBoolean returns false when the key is absent, so such a message turns audio off;
            // a payload that is not a JSON object throws JSONException.
            MessageTypes.AUDIO_TOGGLED -> connection.audioState = JSONObject(message.payload).optBoolean(Constants.JSON_KEY_SET_AUDIO)
            // A stop from the PC closes the session here without sending anything back.
            MessageTypes.STOP_SCREEN_SHARE -> {
                connection.stop()
                destination = null
            }
        }
    }

    /** Opens the viewer and sends the phone's offer to the PC that asked for the session. */
    private suspend fun startSession(origin: MessageOrigin, message: ScreenShareMessagePayload) {
        // The reply address comes from the requester's origin and the correlation id from its
        // message, so every later reply echoes that id.
        val session = Destination(origin.deviceId, origin.pluginId, message.correlationId)
        destination = session
        // An empty payload gives default options: statistics collection off (optBoolean false) and
        // log level 3 (the optInt default).
        val options = if (message.payload.isEmpty()) JSONObject() else JSONObject(message.payload)
        // The session target and all handlers are set before the viewer opens and before the offer
        // is produced.
        connection.setCallBackObject(session)
        connection.setScreenShareCallbacks(
            ::onAudioToggle, ::onStopScreenShare, ::onOrientationChange, ::onShowKeyboard,
            ::sendScreenShareStoppedEvent, ::onIceConnectionTimeout
        )
        connection.handleGeneratedIceCandidate(::sendIceCandidate)
        // FLAG_ACTIVITY_NEW_TASK is required when an activity is started from a Service context.
        startActivity(Intent(this, ScreenShareActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        notifyHost(Constants.SCREEN_SHARE_STARTED, "Screen share started")
        // Runs after the started event, so the host is notified before the offer is sent to the PC
        // through sendOffer.
        connection.processSDPOffer(
            ::sendOffer,
            options.optBoolean(Constants.JSON_KEY_COLLECT_STATS),
            options.optInt(Constants.JSON_KEY_LOG_LEVEL, 3),
            pluginSDK.getX509Certificate()
        )
    }

    private fun send(messageType: String, payload: String, to: Destination?) {
        // With no session the message is dropped silently.
        val target = to ?: return
        val text = Json.encodeToString(ScreenShareMessagePayload(messageType, payload, target.correlationId))
        // The send is launched, so this method returns before the SDK has the message.
        crScope().launch {
            pluginSDK.sendMessage(MessageDestination(MessageTypes.MQTT, target.deviceId, target.pluginId), MQTTMessagePayload(MessageTypes.MQTT, text))
        }
    }

    private fun sendOffer(message: String, to: Destination) = send(Constants.JSON_VALUE_OFFER, message, to)

    private fun sendIceCandidate(candidate: String, to: Destination) = send(MessageTypes.CANDIDATE, candidate, to)

    /**
     * These handlers read the destination field when called, so after the session closes they send
     * nothing.
     */
    private fun onAudioToggle(command: PluginCommand, state: Boolean) =
        send(Constants.JSON_VALUE_TOGGLE_AUDIO, JSONObject().put(Constants.JSON_KEY_SET_AUDIO, state).toString(), destination)

    private fun onShowKeyboard(command: PluginCommand) =
        send(Constants.JSON_VALUE_TOGGLE_OSK, JSONObject().put(Constants.JSON_KEY_SET_OSK, true).toString(), destination)

    private fun onOrientationChange(orientation: Int) =
        send(Constants.JSON_VALUE_ORIENTATION_CHANGE, JSONObject().put(Constants.JSON_KEY_SET_ORIENTATION, orientation).toString(), destination)

    /** The viewer's disconnect: tell the PC, then close the session here. */
    private fun onStopScreenShare(command: PluginCommand) {
        // Sent before destination is cleared, because send drops messages once it is null.
        send(Constants.JSON_VALUE_STOP_SCREEN_SHARE, Constants.JSON_VALUE_EMPTY, destination)
        connection.stop()
        destination = null
    }

    /**
     * Reports an ICE failure with the connection-failed error code; the session itself is left
     * open here.
     */
    private fun onIceConnectionTimeout() =
        send(Constants.JSON_VALUE_ICE_FAILURE, JSONObject().put(Constants.JSON_KEY_ERROR_CODE, Constants.JSON_VALUE_CONNECTION_FAILED_ERROR_CODE).toString(), destination)

    /**
     * Uses the correlation id supplied by the connection rather than the one from the bind intent.
     */
    private fun sendScreenShareStoppedEvent(correlationId: String) =
        notifyHost(Constants.SCREEN_SHARE_STOPPED, "Screen share stopped", correlationId)

    private fun notifyHost(eventId: String, data: String, cid: String = correlationId) {
        pluginSDK.notify(PluginEvent(cid, eventId, Constants.UUID, data))
    }
}
