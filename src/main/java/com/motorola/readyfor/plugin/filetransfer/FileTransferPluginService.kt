/*
 * Runs a file-transfer plugin as a bound Android service that the platform drives through
 * IPluginApi. start() initialises the SDK wrapper, connect commands begin a send, local commands
 * accept, reject or cancel a transfer, and handleMessage reacts to handshake messages from peer
 * devices. A single State value gates every entry point: it moves from INIT through STARTING to
 * STARTED during start-up, then to SENDING or DOWNLOADING for one transfer. The SendFiles or
 * DownloadFiles object built for that transfer receives the follow-up commands and messages, and
 * its callbacks end the service. Every stop path goes through stopPlugin, which resets the state,
 * reports the stop with the correlation id captured in onBind, clears the transfer objects and
 * calls stopSelf.
 */
package com.motorola.readyfor.plugin.filetransfer

import android.content.Intent
import android.os.IBinder
import com.lenovo.hecplatform.sdk.plugin.Helpers.JsonUtils
import com.lenovo.hecplatform.sdk.plugin.IPluginApi
import com.lenovo.hecplatform.sdk.plugin.PluginIpcService
import com.lenovo.hecplatform.sdk.plugin.PluginSDK
import com.lenovo.hecplatform.sdk.plugin.messages.MQTTMessagePayload
import com.lenovo.hecplatform.sdk.plugin.messages.MessageOrigin
import com.lenovo.hecplatform.sdk.plugin.messages.MessagePayload
import com.lenovo.hecplatform.sdk.plugin.types.PluginCommand
import com.lenovo.hecplatform.sdk.plugin.types.PluginCommandType
import com.motorola.readyfor.plugin.filetransfer.helpers.ConnectivityUtils
import com.motorola.readyfor.plugin.filetransfer.helpers.JsonHelper
import com.motorola.readyfor.plugin.filetransfer.helpers.Utils
import com.motorola.readyfor.plugin.filetransfer.log.LogUtils
import com.motorola.readyfor.plugin.filetransfer.notifyevents.NotifyPluginEvents
import com.motorola.readyfor.plugin.filetransfer.receiver.DownloadFiles
import com.motorola.readyfor.plugin.filetransfer.sender.SendFiles
import com.motorola.readyfor.plugin.filetransfer.types.CommandResponseCode
import com.motorola.readyfor.plugin.filetransfer.types.CustomMessagePayload
import com.motorola.readyfor.plugin.filetransfer.types.HandShakeRequest
import com.motorola.readyfor.plugin.filetransfer.types.HandShakeResponse
import com.motorola.readyfor.plugin.filetransfer.types.PluginResponse
import com.motorola.readyfor.plugin.filetransfer.types.RemoteStopPluginRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class FileTransferPluginService : PluginIpcService(), IPluginApi {

    override val TAG: String = "FTP:" + FileTransferPluginService::class.java.simpleName

    /**
     * Lifecycle of the service: INIT until start() succeeds, STARTING while the SDK initialises,
     * STARTED when idle and ready, and SENDING or DOWNLOADING while a transfer object owns the
     * session. Each entry point branches on these values and either acts, replies with an error or
     * ignores the call.
     */
    enum class State {
        INIT,
        STARTING,
        STARTED,
        SENDING,
        DOWNLOADING
    }

    /**
     * Assigned only in the pluginSDK getter from Utils.getPluginId; it is lateinit, so reading it
     * before that getter has run throws UninitializedPropertyAccessException.
     */
    lateinit var mPluginId: String

    // Class Objects
    lateinit var mPluginSDK: PluginSDKApi

    /**
     * Set only in executeSendFileRequest and cleared in cleanUpVariables. The SENDING branches
     * fall back to stopPlugin when it is null.
     */
    private var mSendFilesObj: SendFiles? = null

    /**
     * Set only in executeDownloadFilesRequest and cleared in cleanUpVariables. The DOWNLOADING
     * branches fall back to stopPlugin when it is null.
     */
    private var mDownloadFilesObj: DownloadFiles? = null

    /**
     * Read and written from binder calls, IO coroutines and SDK init callbacks; each public method
     * branches on it before doing anything else.
     */
    var mState: State = State.INIT

    /**
     * Correlation id of the start request, sent with the started, failed-to-start and stopped
     * events; cleanUpVariables resets it to an empty string.
     */
    lateinit var mCid: String

    /**
     * The service is its own API implementation, so start, the execute methods and handleMessage
     * are all invoked on this instance.
     */
    override val pluginAPI: IPluginApi
        get() = this

    override fun onBind(intent: Intent?): IBinder {
        // With no intent or no correlation_id extra, toString on the null result stores the
        // literal text "null".
        this.mCid = intent?.getStringExtra("correlation_id").toString()
        LogUtils.i("CorrelationId for start: $mCid")
        return super.onBind(intent)
    }

    override val pluginSDK: PluginSDK
        get() {
            // Each read recomputes the id and builds a new PluginSDKApi, replacing mPluginSDK. The
            // other methods use mPluginSDK directly, so they require this getter to have run at
            // least once.
            mPluginId = Utils.getPluginId(this)
            mPluginSDK = PluginSDKApi(getPackageName(), mPluginId)
            LogUtils.i("[$mState]: PluginId: $mPluginId")
            return mPluginSDK.getPluginSDK()
        }

    override fun start() {
        LogUtils.i("[$mState]: Start()")
        when (mState) {
            State.INIT -> {
                // Initialisation runs on Dispatchers.IO with its own Job, so start() returns at
                // once and the outcome arrives through the callback below.
                val coroutineScope = CoroutineScope(Dispatchers.IO + Job())
                coroutineScope.launch() {
                    LogUtils.i("[$mState]: Initialising PluginSDK...")
                    // STARTING is set inside the coroutine. A start() that arrives while STARTING
                    // falls to the else branch and gets no event of its own.
                    mState = State.STARTING
                    mPluginSDK.initialize(
                        applicationContext,
                        object : PluginSDKApi.IPluginSDKInitialisedCallback {
                            // Only on success does the service reach STARTED, the sole state that
                            // accepts a new send or an incoming handshake.
                            override fun onInitialiseSuccess() {
                                mState = State.STARTED
                                NotifyPluginEvents.pluginStartedEvent(mCid, mPluginSDK, mPluginId)
                                LogUtils.i("[$mState]: On Init success")
                            }

                            override fun onInitialiseFailed() {
                                // Returning to INIT lets a later start() retry initialisation.
                                mState = State.INIT
                                NotifyPluginEvents.pluginFailedToStartEvent(
                                    mCid,
                                    mPluginSDK,
                                    mPluginId,
                                    PluginResponse.OnGenericError.name
                                )
                                LogUtils.e("[$mState]: On Init failed")
                            }
                        }
                    )
                }
            }
            // A repeated start while idle reports success again without reinitialising.
            State.STARTED -> {
                NotifyPluginEvents.pluginStartedEvent(mCid, mPluginSDK, mPluginId)
                LogUtils.i("[$mState]: Start success")
            }
            // A start during a transfer is refused with OnAlreadyRunning, and the running transfer
            // is left untouched.
            State.SENDING, State.DOWNLOADING -> {
                LogUtils.e("Plugin Already running")
                NotifyPluginEvents.pluginFailedToStartEvent(
                    mCid,
                    mPluginSDK,
                    mPluginId,
                    PluginResponse.OnAlreadyRunning.name
                )
            }
            else -> {
                // do nothing
            }
        }
    }

    /**
     * Accepts only Connected commands and returns true only for sendFileTo while STARTED. In
     * STARTED, other verbs get command_not_supported; in any other state every verb gets
     * invalid_state. For example, sendFileTo received while DOWNLOADING gets ERROR plus
     * invalid_state and returns false.
     */
    override fun executeConnectWithPluginCommand(pluginCommand: PluginCommand): Boolean {
        LogUtils.i("ConnectPluginCommand received. State is [$mState]: $pluginCommand")

        if (pluginCommand.commandType != PluginCommandType.Connected) {
            LogUtils.d("Command type is not connected. Will not execute the command")
            return false
        }

        when (mState) {
            State.INIT, State.STARTING, State.SENDING, State.DOWNLOADING -> {
                NotifyPluginEvents.pluginCommandResponseEvent(
                    mPluginSDK,
                    mPluginId,
                    pluginCommand.correlationId,
                    CommandResponseCode.ERROR.name,
                    resources.getString(R.string.invalid_state)
                )
            }
            State.STARTED -> {
                if (pluginCommand.verb == "sendFileTo") {
                    // State moves to SENDING before the coroutine starts. Commands and messages
                    // arriving meanwhile are therefore routed to the sending branches while
                    // mSendFilesObj is still null, and those branches call stopPlugin in that
                    // case.
                    mState = State.SENDING
                    val coroutineScope = CoroutineScope(Dispatchers.IO + Job())
                    coroutineScope.launch() {
                        executeSendFileRequest(pluginCommand)
                    }
                    return true
                } else {
                    NotifyPluginEvents.pluginCommandResponseEvent(
                        mPluginSDK,
                        mPluginId,
                        pluginCommand.correlationId,
                        CommandResponseCode.ERROR.name,
                        resources.getString(R.string.command_not_supported)
                    )
                }
            }
            else -> {
                // do nothing
            }
        }

        return false
    }

    /**
     * Dispatches Local commands to the active transfer: cancelFileTransfer while SENDING, and
     * filetransferAccepted, filetransferRejected or cancelFileTransfer while DOWNLOADING. Returns
     * true when the verb is handed on or the plugin is stopped for lack of a transfer object, and
     * false for a wrong type, state or verb.
     */
    override fun executeLocalPluginCommand(pluginCommand: PluginCommand): Boolean {
        LogUtils.i("LocalPluginCommand state [$mState] and PluginCommand $pluginCommand")
        if (pluginCommand.commandType != PluginCommandType.Local) {
            LogUtils.d("Command type is not Local. Will not execute the command")
            return false
        }

        when (mState) {
            // Outside a transfer there is nothing to act on, which matches
            // canExecuteLocalPluginCommand returning false for these states.
            State.INIT, State.STARTED, State.STARTING -> {
                NotifyPluginEvents.pluginCommandResponseEvent(
                    mPluginSDK,
                    mPluginId,
                    pluginCommand.correlationId,
                    CommandResponseCode.ERROR.name,
                    resources.getString(R.string.invalid_state)
                )
                return false
            }
            State.SENDING -> {
                if (pluginCommand.verb == "cancelFileTransfer") {
                    // Without a sender the session cannot continue, so the whole plugin stops
                    // instead of replying to the command.
                    if (mSendFilesObj == null) {
                        stopPlugin()
                    } else {
                        mSendFilesObj!!.executeCancelRequest(this, pluginCommand.context)
                    }
                    return true
                } else {
                    NotifyPluginEvents.pluginCommandResponseEvent(
                        mPluginSDK,
                        mPluginId,
                        pluginCommand.correlationId,
                        CommandResponseCode.ERROR.name,
                        resources.getString(R.string.command_not_supported)
                    )
                    return false
                }
            }
            State.DOWNLOADING -> {
                if (pluginCommand.verb == "filetransferAccepted") {
                    // Only the accept path runs in a new IO coroutine; reject and cancel run on
                    // the calling thread.
                    val coroutineScope = CoroutineScope(Dispatchers.IO + Job())
                    coroutineScope.launch() {
                        if (mDownloadFilesObj == null) {
                            stopPlugin()
                        } else {
                            // this@FileTransferPluginService is needed because inside launch the
                            // plain this refers to the CoroutineScope receiver.
                            mDownloadFilesObj!!.executeAcceptRequest(
                                this@FileTransferPluginService,
                                pluginCommand.context
                            )
                        }
                    }
                    return true
                } else if (pluginCommand.verb == "filetransferRejected") {
                    if (mDownloadFilesObj == null) {
                        stopPlugin()
                    } else {
                        mDownloadFilesObj!!.executeRejectRequest(this, pluginCommand.context)
                    }
                    return true
                } else if (pluginCommand.verb == "cancelFileTransfer") {
                    if (mDownloadFilesObj == null) {
                        stopPlugin()
                    } else {
                        mDownloadFilesObj!!.executeCancelRequest(this, pluginCommand.context)
                    }
                    return true
                } else {
                    NotifyPluginEvents.pluginCommandResponseEvent(
                        mPluginSDK,
                        mPluginId,
                        pluginCommand.correlationId,
                        CommandResponseCode.ERROR.name,
                        resources.getString(R.string.command_not_supported)
                    )
                    return false
                }
            }
            else -> {
                // Do nothing
            }
        }

        return true
    }

    /**
     * Handles peer messages delivered by the SDK. The payload is cast to MQTTMessagePayload and
     * parsed into CustomMessagePayload before any state check, so a payload of another class
     * throws ClassCastException in every state. Whenever JsonHelper returns null for a handshake
     * or stop payload, the plugin stops.
     */
    override suspend fun handleMessage(
        messageOrigin: MessageOrigin,
        messagePayload: MessagePayload
    ) {
        LogUtils.i("HandleMessage[$mState] : MessageOrigin: $messageOrigin and mydeviceId is ${mPluginSDK.getDeviceId()}")
        val payloadStr = (messagePayload as MQTTMessagePayload).payload
        val customMessagePayload: CustomMessagePayload = JsonUtils.getGson().fromJson(
            payloadStr,
            CustomMessagePayload::class.java
        )

        when (mState) {
            // Messages that arrive before start-up finishes are logged and dropped.
            State.INIT, State.STARTING -> {
                LogUtils.e(" Wrong state, will not handle mqtt message")
            }
            State.STARTED -> {
                LogUtils.d("Message payload ${messagePayload.type}")
                if (customMessagePayload.type == "HandShakeRequest") {
                    val handShakeRequest = JsonHelper.deserialize(
                        customMessagePayload.payload,
                        HandShakeRequest::class.java
                    )
                    LogUtils.d("HandShakeRequest $handShakeRequest")

                    if (handShakeRequest != null) {
                        // An incoming handshake while idle makes this device the receiver: the
                        // state becomes DOWNLOADING and a DownloadFiles object takes over the
                        // exchange.
                        mState = State.DOWNLOADING
                        executeDownloadFilesRequest(handShakeRequest, messageOrigin)
                    } else {
                        stopPlugin()
                    }
                } else {
                    LogUtils.e("Message type not supported")
                }
            }
            State.SENDING -> {
                LogUtils.d("Message Payload: $messagePayload")
                // While sending, a HandShakeResponse is forwarded with its origin to SendFiles,
                // which continues the transfer.
                if (customMessagePayload.type == "HandShakeResponse") {
                    val handShakeResponse = JsonHelper.deserialize(
                        customMessagePayload.payload,
                        HandShakeResponse::class.java
                    )

                    if (handShakeResponse != null) {
                        if (mSendFilesObj == null) {
                            stopPlugin()
                        } else {
                            mSendFilesObj!!.handleHandshakeResponse(
                                messageOrigin,
                                handShakeResponse
                            )
                        }
                    } else {
                        stopPlugin()
                    }
                } else if (customMessagePayload.type == "HandShakeRequest") {
                    val handShakeRequest = JsonHelper.deserialize(
                        customMessagePayload.payload,
                        HandShakeRequest::class.java
                    )
                    LogUtils.d("HandShakeRequest $handShakeRequest")

                    if (handShakeRequest != null) {
                        if (mSendFilesObj == null) {
                            stopPlugin()
                        } else {
                            mSendFilesObj!!.sendPluginBusyResponse(
                                handShakeRequest.ci,
                                messageOrigin
                            )
                        }
                    } else {
                        stopPlugin()
                    }
                } else {
                    LogUtils.e("Message type not supported")
                }
            }
            State.DOWNLOADING -> {
                // While downloading, a further HandShakeRequest likewise gets a busy reply from
                // DownloadFiles.
                if (customMessagePayload.type == "HandShakeRequest") {
                    val handShakeRequest = JsonHelper.deserialize(
                        customMessagePayload.payload,
                        HandShakeRequest::class.java
                    )
                    LogUtils.d("HandShakeRequest $handShakeRequest")

                    if (handShakeRequest != null) {
                        if (mDownloadFilesObj == null) {
                            stopPlugin()
                        } else {
                            mDownloadFilesObj!!.sendPluginBusyResponse(
                                handShakeRequest.ci,
                                messageOrigin
                            )
                        }
                    } else {
                        stopPlugin()
                    }
                } else if (customMessagePayload.type == "RemoteStopPluginRequest") {
                    LogUtils.i("Remote stop plugin request received")
                    val remotePluginRequest = JsonHelper.deserialize(
                        customMessagePayload.payload,
                        RemoteStopPluginRequest::class.java
                    )

                    if (remotePluginRequest != null) {
                        if (mDownloadFilesObj == null) {
                            stopPlugin()
                        } else {
                            mDownloadFilesObj!!.handleStopRemotePlugin(remotePluginRequest)
                        }
                    } else {
                        stopPlugin()
                    }
                } else {
                    LogUtils.e("Message type not supported")
                }
            }
            else -> {
                // do nothing
            }
        }
    }

    /**
     * True only during a transfer, the same states in which executeLocalPluginCommand can act on a
     * verb.
     */
    override fun canExecuteLocalPluginCommand(pluginCommand: PluginCommand): Boolean {
        return when (mState) {
            State.INIT, State.STARTED, State.STARTING -> false
            State.SENDING, State.DOWNLOADING -> true
        }
    }

    /**
     * Disconnect commands are never handled here.
     */
    override fun executeDisconnectFromPluginCommand(pluginCommand: PluginCommand): Boolean {
        return false
    }

    /**
     * Reports healthy in all five states. Because this when is an expression listing each enum
     * value, adding a state makes it fail to compile until the state is covered.
     */
    override fun isHealthy(): Boolean {
        LogUtils.d("isHealthy [$mState] ")
        return when (mState) {
            State.INIT, State.STARTED, State.STARTING, State.SENDING, State.DOWNLOADING -> true
        }
    }

    /**
     * In any state but INIT, stop halts the active transfer and ends the service; in INIT it does
     * nothing. It returns true either way.
     */
    override fun stop(): Boolean {
        LogUtils.d("Stop request : [$mState]")
        when (mState) {
            State.STARTED, State.STARTING, State.SENDING, State.DOWNLOADING -> {
                // State drops to INIT before the transfer objects are stopped, so messages and
                // local commands arriving afterwards take the INIT branches.
                mState = State.INIT
                stopFileTransfer()
                stopPlugin()
            }
            else -> {
                // do nothing
            }
        }

        return true
    }

    /**
     * The ?. operator skips whichever transfer object is absent.
     */
    private fun stopFileTransfer() {
        mSendFilesObj?.stopSendFiles()
        mDownloadFilesObj?.stopDownloadFile()
    }

    /**
     * Runs on an IO coroutine after the state is already SENDING. Wi-Fi and a non-empty local
     * device id are preconditions; if either fails, the method replies ERROR to the command's
     * correlation id and stops the plugin. Otherwise it builds SendFiles with this command and the
     * send callback, then starts it.
     */
    private suspend fun executeSendFileRequest(pluginCommand: PluginCommand) {
        val validationError = validateLocalDeviceRequest()
        if (validateLocalDeviceRequest().isNotEmpty()) {
            sendErrorPluginResponseAndStopPlugin(pluginCommand.correlationId, validationError)
            return
        }

        val deviceId = mPluginSDK.getDeviceId()
        if (deviceId.isNullOrEmpty()) {
            sendErrorPluginResponseAndStopPlugin(
                pluginCommand.correlationId,
                resources.getString(R.string.invalid_local_deviceId)
            )
            return
        }
        LogUtils.d("Self Plugin is [$mPluginId] and deviceId is [$deviceId] ")

        mSendFilesObj = SendFiles.Builder()
            .withPluginSDK(mPluginSDK)
            .withDeviceId(deviceId)
            .withPluginId(mPluginId)
            .withPluginCommand(pluginCommand)
            .withCallback(mSendFilesCallback)
            .build()
        val status = mSendFilesObj?.handleSendRequest(applicationContext)
        // Status is null when mSendFilesObj is null or handleSendRequest returns null, and the
        // plugin then ends. A non-null status leaves completion to mSendFilesCallback.
        if (status == null) {
            stopPlugin()
        }
    }

    /**
     * Returns the no_wifi message when the device is not on Wi-Fi and an empty string otherwise;
     * the caller treats any non-empty result as the error text.
     */
    private fun validateLocalDeviceRequest(): String {
        if (!ConnectivityUtils.isConnectedOverWifi(applicationContext)) {
            return resources.getString(R.string.no_wifi)
        }
        return ""
    }

    /**
     * Success and failure both end the service, so it stops after each send whatever the outcome.
     */
    private val mSendFilesCallback = object : SendFiles.OnSendFilesCallback {
        override fun onSendFailed() {
            LogUtils.i("File sending is failed")
            stopPlugin()
        }

        override fun onSendSuccess() {
            LogUtils.i("File sending is successful")
            stopPlugin()
        }
    }

    /**
     * The download outcome is not inspected here; success and failure alike end the service.
     */
    private val mDownloadFilesCallback = object : DownloadFiles.OnDownloadFilesCallback {
        override fun onDownloadFailed() {
            stopPlugin()
        }

        override fun onDownloadSuccess() {
            stopPlugin()
        }
    }

    /**
     * Unlike the sender, DownloadFiles is built without a device id or command. It receives the
     * handshake and the origin to reply to.
     */
    private fun executeDownloadFilesRequest(
        handShakeRequest: HandShakeRequest,
        messageOrigin: MessageOrigin,
    ) {
        mDownloadFilesObj = DownloadFiles.Builder()
            .withPluginSDK(mPluginSDK)
            .withPluginId(mPluginId)
            .withCallback(mDownloadFilesCallback)
            .build()
        // This null check keeps the plugin from staying in DOWNLOADING with no object to finish
        // the exchange.
        if (mDownloadFilesObj == null) {
            stopPlugin()
        } else {
            mDownloadFilesObj!!.handleHandshakeRequest(
                applicationContext,
                handShakeRequest,
                messageOrigin
            )
        }
    }

    /**
     * Used for failures found before a transfer object exists: the error goes to the requesting
     * command, then the whole service stops.
     */
    private fun sendErrorPluginResponseAndStopPlugin(correlationId: String, reasonDesc: String) {
        NotifyPluginEvents.pluginCommandResponseEvent(
            mPluginSDK,
            mPluginId,
            correlationId,
            CommandResponseCode.ERROR.name,
            reasonDesc
        )
        stopPlugin()
    }

    /**
     * Common exit for every path, and the order matters. State goes to INIT first, then the
     * stopped event is sent while mCid still holds the start correlation id. Only after that does
     * cleanUpVariables clear mCid; swapping these steps would send the event with an empty id.
     */
    private fun stopPlugin() {
        mState = State.INIT
        NotifyPluginEvents.pluginStoppedEvent(
            mCid,
            mPluginSDK,
            mPluginId,
            PluginResponse.OnRequest.name
        )
        cleanUpVariables()
        LogUtils.i("Stop FTP service")
        // stopSelf requests the stop, but Android keeps a service alive while clients are still
        // bound to it.
        stopSelf()
    }

    /**
     * The download object's timer is cancelled before its reference is dropped. The sender is only
     * dereferenced here, since stopFileTransfer is what stops an active send on stop().
     */
    private fun cleanUpVariables() {
        mSendFilesObj = null
        mDownloadFilesObj?.cancelTimer()
        mDownloadFilesObj = null
        mCid = ""
    }
}
