/*
 * Runs a plugin service that connects a host's plugin commands to an app-streaming library and
 * reports the library's events back to the host. onCreate gets the streaming API and plugin id,
 * builds the plugin SDK and starts its initialization. onBind records the correlation id. start()
 * launches the library, and once the library is running the service registers StatusCallback.
 * Commands go to the streaming API through executeConnectWithPluginCommand and
 * executeLocalPluginCommand. Incoming MQTT messages are passed on through handleMessage. Callback
 * events become JSON inside PluginCommandResponseEvent notifications. The shared field
 * remoteDeviceId is set by the connect command and by incoming requests, and local commands use it
 * as their target.
 */
package com.motorola.readyfor.plugin.appstreaming

import android.content.Intent
import android.os.IBinder
import app.plugin.PluginEventCreator
import app.plugin.PluginIdReader
import app.plugin.PluginLog
import com.lenovo.hecplatform.sdk.plugin.Helpers.JsonUtils
import com.lenovo.hecplatform.sdk.plugin.IPluginApi
import com.lenovo.hecplatform.sdk.plugin.PluginIpcService
import com.lenovo.hecplatform.sdk.plugin.PluginSDK
import com.lenovo.hecplatform.sdk.plugin.messages.MQTTMessagePayload
import com.lenovo.hecplatform.sdk.plugin.messages.MessageDestination
import com.lenovo.hecplatform.sdk.plugin.messages.MessageOrigin
import com.lenovo.hecplatform.sdk.plugin.messages.MessagePayload
import com.lenovo.hecplatform.sdk.plugin.messages.PluginEvent
import com.lenovo.hecplatform.sdk.plugin.types.PluginCommand
import com.motorola.mobiledesktop.apis.R4Apis
import com.motorola.mobiledesktop.apis.cb.AppStreamCallback
import com.motorola.mobiledesktop.apis.cb.R4Callback
import com.motorola.mobiledesktop.apis.intf.IAppStreamApis
import com.motorola.readyfor.plugin.appstreaming.msg.AppStreamEvent
import com.motorola.readyfor.plugin.appstreaming.msg.AppStreamIncomingApp
import com.motorola.readyfor.plugin.appstreaming.msg.AppStreamStatus
import kotlinx.coroutines.launch

/**
 * The class is both the IPC service and the plugin API, because pluginAPI returns the instance
 * itself.
 */
class AppStreamingPluginService : PluginIpcService(), IPluginApi {

    /**
     * Correlation id taken from the bind intent; every event sent to the host carries it.
     */
    private lateinit var mCid: String

    override val TAG = "AppStreamingPluginService"

    private val callback = StatusCallback()
    /**
     * Stays INIT until the library calls onStarted, and teardown puts it back to INIT; start()
     * reads it to refuse a second launch.
     */
    private var state = State.INIT

    override fun onBind(intent: Intent?): IBinder {
        // orEmpty turns a missing intent or a missing extra into an empty string.
        mCid = intent?.getStringExtra("correlation_id").orEmpty()
        PluginLog.debug(TAG, "onBind cid: $mCid")
        return super.onBind(intent)
    }

    override val pluginAPI: IPluginApi
        get() = this

    override val pluginSDK: PluginSDK
        get() = mPluginSDK

    override fun canExecuteLocalPluginCommand(pluginCommand: PluginCommand): Boolean {
        PluginLog.debug(TAG, "canExecuteLocalPluginCommand pluginCommand: $pluginCommand, remoteId: $remoteDeviceId, status: $state")
        // Accepts every local command, whatever the state or remote device.
        return true
    }

    override fun executeConnectWithPluginCommand(pluginCommand: PluginCommand): Boolean {
        PluginLog.debug(TAG, "executeConnectWithPluginCommand pluginCommand: $pluginCommand")
        val verb = pluginCommand.verb
        val correlationId = pluginCommand.correlationId
        // The first listed device becomes the session's remote device, and later local commands
        // reuse it.
        remoteDeviceId = pluginCommand.withDevices!![0]
        // Takes the first plugin listed for that device; this is null when the device has no entry
        // in the map.
        val remotePluginId = pluginCommand.devicesPlugins?.get(remoteDeviceId)?.get(0)
        var context = pluginCommand.context!!
        PluginLog.debug(
            TAG,
            "executeConnectWithPluginCommand remoteDeviceId: $remoteDeviceId, correlationId: $correlationId, remotePluginId: $remotePluginId, verb: $verb, context: $context"
        )
        // A context holding the marker is split in two: the part before it becomes the context and
        // the part after it replaces the remote device id. For example, "abcR4Testdev9" gives
        // context "abc" and device "dev9".
        if (context.contains("R4Test")) {
            context = pluginCommand.context!!.split("R4Test")[0]
            remoteDeviceId = pluginCommand.context!!.split("R4Test")[1]
            PluginLog.debug(
                TAG,
                "executeConnectWithPluginCommand R4Test remoteDeviceId: $remoteDeviceId, correlationId: $correlationId, remotePluginId: $remotePluginId, verb: $verb, context: $context"
            )
        }
        when (verb) {
            "startAppStream" -> {
                if (remotePluginId == null) {
                    PluginLog.debug(TAG, "executeConnectWithPluginCommand no plugin listed for remote device: $remoteDeviceId")
                    return false
                }
                // The library hands outgoing messages to this lambda. Each one is sent in a
                // coroutine as an MQTT message to the device the library names, addressed to the
                // remote plugin found above.
                mAppStreamApi.startAppStream(remoteDeviceId, context) { deviceId, msg ->
                    crScope().launch {
                        PluginLog.debug(
                            TAG,
                            "send MQTT msg to remote device: $deviceId, msg: $msg, deviceId: $deviceId, remoteDeviceId: ${this@AppStreamingPluginService.remoteDeviceId}, remotePluginId: $remotePluginId"
                        )
                        mPluginSDK.sendMessage(
                            MessageDestination(
                                "mqtt",
                                deviceId,
                                remotePluginId!!
                            ),
                            MQTTMessagePayload("mqtt", msg)
                        )
                    }
                }
            }
        }
        // Verbs other than startAppStream do nothing and still report success.
        return true
    }

    override fun executeLocalPluginCommand(pluginCommand: PluginCommand): Boolean {
        PluginLog.debug(TAG, "executeLocalPluginCommand pluginCommand: $pluginCommand")
        val verb = pluginCommand.verb
        val correlationId = pluginCommand.correlationId
        val context = pluginCommand.context!!

        PluginLog.debug(
            TAG,
            "executeLocalPluginCommand remoteDeviceId: $remoteDeviceId, correlationId: $correlationId, verb: $verb, context: $context"
        )
        // Every verb targets remoteDeviceId as last set by a connect command or by onRequest;
        // unknown verbs are ignored.
        when (verb) {
            "responseAppStreamIncoming" -> mAppStreamApi.responseAppStreamIncoming(remoteDeviceId, context)
            "stopAppStream" -> mAppStreamApi.stopAppStream(remoteDeviceId, context)
            "getAppStreamStartedList" -> {
                // The library returns the list as a string, and the host receives it as a
                // notifyAppStreamStartedList event.
                val appStreamStartedList = mAppStreamApi.getAppStreamStartedList(remoteDeviceId)
                sendAppStreamStartedList(remoteDeviceId, appStreamStartedList)
            }
        }
        return true
    }

    override fun executeDisconnectFromPluginCommand(pluginCommand: PluginCommand): Boolean {
        PluginLog.debug(TAG, "executeDisconnectFromPluginCommand pluginCommand: $pluginCommand")
        // Disconnect does no cleanup and always reports success.
        return true
    }

    override fun isHealthy(): Boolean {
        PluginLog.debug(TAG, "isHealthy")
        return true
    }

    override fun start() {
        // start() returns at once; the host learns the outcome only from the started or failed
        // event sent later.
        crScope().launch {
            PluginLog.debug(TAG, "start state: $state")
                if (state == State.INIT) {
                    mAppStreamApi.startR4(object : R4Callback {
                        override fun onFailure(errCode: Int) {
                            PluginLog.debug(TAG, "R4 Lib failure: $errCode")
                            notifyHost(PluginEvent(mCid, "PluginFailedToStartEvent", pluginId = mPluginId, context = "Plugin is failed to start"))
                            // On failure the failed event goes first, then teardown sends
                            // PluginStoppedEvent and stops the service.
                            teardown()
                        }

                        override fun onStarted() {
                            PluginLog.debug(TAG, "R4 Lib started")
                            state = State.RUNNING
                            // The callback is registered only after the library reports it has
                            // started, so status events arrive only while the state is RUNNING.
                            mAppStreamApi.addAppStreamCallback(callback)
                            notifyHost(PluginEvent(mCid, "PluginStartedEvent", pluginId = mPluginId, context = "Plugin is started"))
                        }
                    })
                } else {
                    notifyHost(PluginEvent(mCid, "PluginFailedToStartEvent", pluginId = mPluginId, context = "Plugin is already running"))
                }
        }
    }

    override fun stop(): Boolean {
        // Teardown runs inline and the result is always true.
        teardown()
        return true
    }

    override suspend fun handleMessage(
        messageOrigin: MessageOrigin,
        messagePayload: MessagePayload
    ) {
        PluginLog.debug(
            TAG,
            "handleMessage messageOrigin: $messageOrigin, messagePayload: $messagePayload, string: ${messagePayload.toString()}"
        )
        val deviceId = messageOrigin.deviceId
        // The cast throws ClassCastException for any payload that is not an MQTT payload.
        val payload = messagePayload as MQTTMessagePayload
        PluginLog.debug(
            TAG,
            "handleMessage  remoteDeviceId: $deviceId, type:${messagePayload.getType()}, type2:${payload.getType()}, payload:${payload.getPayload()}"
        )
        // Passes the sender's device id and the raw payload to the library, with an empty string
        // as the second argument.
        mAppStreamApi.handleReadyForMessage(deviceId,
            "", payload.getPayload())
    }

    override fun onCreate() {
        super.onCreate()
        PluginLog.debug(TAG, "onCreate")
        // The API and plugin id must be set before the SDK is built, because the builder takes
        // mPluginId; the SDK's initialize call then runs in a coroutine.
        mAppStreamApi = R4Apis.getInstance(applicationContext)
        mPluginId = PluginIdReader.getPluginId(applicationContext)
        mPluginSDK = PluginSDK.PluginSDKBuilder()
            .withApplicationId(this.packageName).withPluginId(mPluginId)
            .withPlugin(this).build()
        crScope().launch { mPluginSDK.initialize(applicationContext) }
        PluginLog.debug(
            TAG,
            "onCreate applicationId: $packageName, pluginId: $mPluginId"
        )
    }

    /**
     * Wraps the list in an AppStreamEvent, serializes it to JSON and sends it as the context of a
     * PluginCommandResponseEvent tagged with mCid.
     */
    private fun sendAppStreamStartedList(remoteDeviceId: String, context: String) {
        val appEvent = AppStreamEvent(
            "notifyAppStreamStartedList",
            remoteDeviceId,
            context
        )
        notifyHost(
            PluginEvent(
                correlationId = mCid,
                eventId = "PluginCommandResponseEvent",
                pluginId = mPluginId,
                context = JsonUtils.getGson().toJson(appEvent)
            )
        )
    }

    /**
     * Uses the same envelope with the notifyAppStreamIncoming verb; StatusCallback.onRequest calls
     * it when a peer asks to stream an app.
     */
    fun sendAppStreamIncoming(remoteDeviceId: String, context: String) {
        val appEvent = AppStreamEvent(
            "notifyAppStreamIncoming",
            remoteDeviceId,
            context
        )
        notifyHost(
            PluginEvent(
                correlationId = mCid,
                eventId = "PluginCommandResponseEvent",
                pluginId = mPluginId,
                context = JsonUtils.getGson().toJson(appEvent)
            )
        )
    }

    /**
     * Uses the same envelope with the notifyAppStreamStatus verb; the context is an
     * AppStreamStatus serialized as JSON.
     */
    fun sendAppStreamStatus(remoteDeviceId: String, context: String) {
        val appEvent = AppStreamEvent(
            "notifyAppStreamStatus",
            remoteDeviceId,
            context
        )
        notifyHost(
            PluginEvent(
                correlationId = mCid,
                eventId = "PluginCommandResponseEvent",
                pluginId = mPluginId,
                context = JsonUtils.getGson().toJson(appEvent)
            )
        )
    }

    private fun resetState() {
        state = State.INIT
    }

    private fun notifyHost(pluginEvent: PluginEvent) {
        // Any exception from converting or sending the event is logged and swallowed, so callbacks
        // and teardown carry on.
        try {
            mPluginSDK.notify(PluginEventCreator.transferEvent(pluginEvent))
        } catch (e: Exception) {
            PluginLog.error(TAG, "notify exception", e)
        }
    }

    /**
     * Removes the callback before stopping the library so that no status events follow, returns to
     * INIT so a later start is accepted, tells the host and stops the service.
     */
    private fun teardown() {
        mAppStreamApi.removeAppStreamCallback()
        mAppStreamApi.stopR4()
        state = State.INIT
        notifyHost(
            PluginEvent(
                correlationId = mCid,
                eventId = "PluginStoppedEvent",
                pluginId = mPluginId,
                context = "Plugin is stopped"
            )
        )
        resetState()
        stopSelf()
    }

    /**
     * Shared by connect commands, local commands and onRequest; whichever wrote last decides where
     * local commands go.
     */
    private var remoteDeviceId: String = ""

    /**
     * Assigned in onCreate; every command and message goes through it.
     */
    private lateinit var mAppStreamApi: IAppStreamApis

    // Instance of PluginSDK
    private lateinit var mPluginSDK: PluginSDK

    /**
     * Read from the application context in onCreate and attached to every event.
     */
    private lateinit var mPluginId: String

    enum class State {
        INIT,
        RUNNING,
    }

    /**
     * Inner class, so it can reach the service's send methods and remoteDeviceId. Each status sent
     * carries status 1 for started, 0 for stopped or 3 for failure, and only a failure carries a
     * non-zero error from the library.
     */
    private inner class StatusCallback : AppStreamCallback {
        override fun onStarted(deviceId: String, pkg: String) {
            PluginLog.debug(
                TAG,
                "onStarted deviceId: $deviceId, pkg: $pkg"
            )
            val appStream = AppStreamStatus(
                pkg = pkg,
                status = 1,
                error = 0,
            )
            sendAppStreamStatus(deviceId, JsonUtils.getGson().toJson(appStream))
        }

        override fun onStopped(deviceId: String, pkg: String) {
            PluginLog.debug(
                TAG,
                "onStopped deviceId: $deviceId, pkg: $pkg"
            )
            val appStream = AppStreamStatus(
                pkg = pkg,
                status = 0,
                error = 0,
            )
            sendAppStreamStatus(deviceId, JsonUtils.getGson().toJson(appStream))
        }

        override fun onRequest(deviceId: String, pkg: String, userId: Int) {
            PluginLog.debug(
                TAG,
                "onRequest deviceId: $deviceId, pkg: $pkg, userId: $userId"
            )
            // Points remoteDeviceId at the requesting device, so the next
            // responseAppStreamIncoming command answers that device.
            this@AppStreamingPluginService.remoteDeviceId = deviceId
            val appRequest = AppStreamIncomingApp(
                pkg,
                userId,
            )
            sendAppStreamIncoming(
                deviceId, JsonUtils.getGson().toJson(appRequest)
            )
        }

        override fun onFailure(deviceId: String, pkg: String, errorCode: Int) {
            PluginLog.debug(
                TAG,
                "onFailure deviceId: $deviceId, pkg: $pkg, error: $errorCode"
            )
            val appStream = AppStreamStatus(
                pkg = pkg,
                status = 3,
                errorCode
            )
            sendAppStreamStatus(deviceId, JsonUtils.getGson().toJson(appStream))
        }
    }

    companion object
}
