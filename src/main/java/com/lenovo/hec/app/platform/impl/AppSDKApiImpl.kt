/*
 * Bridges the app to the HEC app SDK: requests for plugins, user sessions, devices and provided
 * functionality are launched on an IO coroutine scope, and their results go back through the one
 * registered PluginEventCallback. Plugin events arrive through a single SDK listener. It sends
 * file-transfer events to handlers that share transfer state (progress, file count, remote device,
 * size, direction) from the accept event through progress to the complete or failed event, then
 * reset it. A not-exported broadcast receiver turns the dialog's accept and refuse actions into
 * filetransferAccepted or filetransferRejected local plugin commands. A topic listener answers
 * functionality requests by publishing this device's functionality list to a topic built from the
 * requester's id. Events are dropped until registerPluginEventListener has stored a callback.
 */
package com.lenovo.hec.app.platform.impl

import android.annotation.SuppressLint
import android.app.ActivityOptions
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.util.Log
import android.view.Display
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.lenovo.freedrop.utils.XuiDataUtils
import com.lenovo.hec.app.platform.R
import com.lenovo.hec.app.platform.api.IAppSDKAPI
import com.lenovo.hec.app.platform.api.PluginEventCallback
import com.lenovo.hecplatform.sdk.app.AppSDKException
import com.lenovo.hecplatform.sdk.app.HECAppSDK
import com.lenovo.hecplatform.sdk.app.messages.NotifyEvent
import com.lenovo.hecplatform.sdk.app.types.DeviceDiscoveryResultV2
import com.lenovo.hecplatform.sdk.app.types.DeviceFilter
import com.lenovo.hecplatform.sdk.app.types.Platform
import com.lenovo.hecplatform.sdk.app.types.PluginCommandType
import com.lenovo.hecplatform.sdk.app.types.PluginEventType
import com.lenovo.hecplatform.sdk.app.types.plugin.PluginCommand
import com.lenovo.hecplatform.sdk.app.types.plugin.PluginFailedToStartEvent
import com.lenovo.hecplatform.sdk.app.types.plugin.PluginFilter
import com.lenovo.hecplatform.sdk.app.types.plugin.PluginStartedEvent
import com.lenovo.hecplatform.sdk.app.types.plugin.PluginStoppedEvent
import com.syteza.continuity.board.impl.IAppSDKHelper
import com.syteza.continuity.board.impl.ISystemEventListener
import com.syteza.continuity.board.util.BoardUtils
import java.util.UUID
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * 处理各种功能，如：注册广播监听器，获取用户信息，执行本地插件，登入和登出等等。
 */
@Singleton
class AppSDKApiImpl @Inject constructor(
    internal val mHECAppSDKApiImpl: HECAppSDKApiImpl
) : IAppSDKAPI {

    /**
     * Shared state for every instance. The receiver slot makes sure only one broadcast receiver is
     * registered, and the device-name map is read whenever a transfer notification needs the
     * remote device's name.
     */
    companion object {
        private const val TAG = "AppSDKApiImpl"
        /**
         * Compile-time switch that gates the verbose debug logging throughout the class.
         */
        const val DEBUG_SDK = true

        /**
         * The receiver lives in a static slot so repeated register calls add it at most once; null
         * means it is not registered at the moment.
         */
        @SuppressLint("StaticFieldLeak")
        var receiveFileDialogBroadcast: ReceiveFileDialogBroadcast? = null
        /**
         * Multiplier that turns a transferred/total ratio into a whole percentage for
         * notifications.
         */
        const val PROGRESS_BASE = 100
        /**
         * Poll interval in milliseconds used by initialize while it waits for the SDK to report
         * ready.
         */
        const val INITIALIZE_RETRY_INTERVAL = 100L
        /**
         * Divisor that turns totalBytes into fileLen by integer division, so 2,500,000 bytes
         * becomes 2 and anything under 1,000,000 becomes 0.
         */
        const val FILE_LEN_UNIT = 1000000
        /**
         * Lookup from device id to display name. It is keyed by curDeviceId when receiving and by
         * the first entry of sendFileDevices when sending.
         */
        var deviceIdName = HashMap<String, String?>()
    }

    override fun getHECAppSDKApiImpl(): HECAppSDKApiImpl {
        return mHECAppSDKApiImpl
    }

    override fun getHECAppSDK(): HECAppSDK {
        return mHecAppSDK
    }

    /**
     * Initialized from the injected wrapper during construction. It is declared before
     * mPluginEventListener, so it is already set when that listener's lambda is created.
     */
    internal val mHecAppSDK: HECAppSDK = mHECAppSDKApiImpl.sdk
    /**
     * Every SDK call made by this class is launched here on the IO dispatcher, so callers on the
     * main thread return at once and results arrive later through the callback.
     */
    private val crScope = CoroutineScope(Job() + Dispatchers.IO)
    /**
     * Answers functionality-negotiation topic messages; see TopicListener.
     */
    val liteNegotiateListener = TopicListener()
    /**
     * Sent as respondingDeviceId in functionality responses. It stays an empty string until
     * something assigns it.
     */
    var selfDeviceId = ""
    /**
     * Cached group device list. updateDeviceNickname searches it, and the accept handler
     * dereferences it with !!, so it must be set before a transfer is accepted or that handler
     * throws.
     */
    var deviceListData: List<DeviceDiscoveryResultV2>? = null
    /**
     * True from a FileTransferAcceptEvent until the next complete or failed event. It decides
     * whether notifications name the sender (curDeviceId) or the target (first of
     * sendFileDevices), and it sets the last notification argument.
     */
    private var isFileReceiving = false
    /**
     * Highest transferred byte count seen in the current transfer. Each end of a transfer resets
     * it to 0, and so does a new accept.
     */
    var progress: Long = 0
    /**
     * File count of the current transfer. The complete and failed handlers reset it to 1.
     */
    var noOfFiles: Int = 1
    /**
     * Remote device id of an incoming transfer. It is taken from the accept event and cleared when
     * the transfer ends.
     */
    var curDeviceId = ""
    /**
     * Transfer size in millions of bytes (see FILE_LEN_UNIT). It is reported in the transfer
     * status and reset to 1 when the transfer ends.
     */
    var fileLen: Long = 1
    var mPluginEventCallback: PluginEventCallback? = null
    /**
     * Target device ids of an outgoing transfer; only the first is used to look up the name shown
     * in notifications.
     */
    var sendFileDevices: List<String>? = null
    /**
     * Set when an incoming transfer is accepted and sent as the start time of the completed or
     * failed transfer status.
     */
    private var startTime: Long = 0

    /**
     * Stores the callback, then adds the SDK plugin listener asynchronously, so events may start a
     * little after this returns. The dialog receiver is registered only if none is registered yet.
     */
    override fun registerPluginEventListener(pluginEventCallback: PluginEventCallback) {
        Log.i(TAG, "registerPluginEventListener pluginEventCallback:$pluginEventCallback")
        mPluginEventCallback = pluginEventCallback
        addPluginEventsListener()
        //注册ReceiveFileDialogBroadcast广播
        if (receiveFileDialogBroadcast == null) {
            // Listens for both dialog outcomes; ReceiveFileDialogBroadcast tells them apart by
            // action.
            val intentFilter = IntentFilter()
            intentFilter.addAction("com.lenovo.hec.companionapp.acceptFile")
            intentFilter.addAction("com.lenovo.hec.companionapp.refuseFile")
            receiveFileDialogBroadcast = ReceiveFileDialogBroadcast()
            // Only this app's own dialog and notification actions send these, so other apps are kept out.
            ContextCompat.registerReceiver(mHECAppSDKApiImpl.context, receiveFileDialogBroadcast, intentFilter,
                ContextCompat.RECEIVER_NOT_EXPORTED)
        }
    }

    /**
     * Clearing the callback first makes the listener drop any event that arrives before the
     * asynchronous SDK removal has finished.
     */
    override fun unregisterPluginEventListener() {
        Log.i(TAG, "unregisterPluginEventListener pluginEventCallback:$mPluginEventCallback")
        mPluginEventCallback = null
        removePluginEventsListener()
        // The null check keeps the receiver from being unregistered twice, since Android throws
        // IllegalArgumentException for a receiver that is not registered.
        if (receiveFileDialogBroadcast != null) {
            mHECAppSDKApiImpl.context.unregisterReceiver(receiveFileDialogBroadcast)
            receiveFileDialogBroadcast = null
        }
    }

    override fun registerSystemEventListener(listener: ISystemEventListener) {
        mHECAppSDKApiImpl.registerSystemEventListener(listener)
    }

    override fun unregisterSystemEventListener(listener: ISystemEventListener) {
        mHECAppSDKApiImpl.unregisterSystemEventListener(listener)
    }

    @Deprecated("Replace with #registerSystemEventListener()")
    override fun registerAppSDKHelper(iAppSDKHelper: IAppSDKHelper) {
        if (DEBUG_SDK) Log.e(TAG, "registerAppSDKHelper: ")
        mHECAppSDKApiImpl.registerAppSDKHelper(iAppSDKHelper)
    }

    /**
     * Single SDK listener for all plugin events. File-transfer types are matched by literal
     * strings and plugin lifecycle types by PluginEventType names. After the specific handling,
     * the event is also forwarded through onPluginEventNotify, unless the callback is null or a
     * branch throws first.
     */
    private val mPluginEventListener =
        HECAppSDK.PluginEventsListener { event: NotifyEvent ->
            if (DEBUG_SDK) Log.d(TAG, "PluginEventsListener.notify event:$event")
            if (mPluginEventCallback == null) {
                Log.e(TAG, "notify: callback is null or event is null, return!")
                return@PluginEventsListener
            }
            // For an incoming transfer, the start time and the receiving direction are recorded
            // before the accept handler runs. The group list refresh is launched asynchronously,
            // so that handler still sees the previously cached deviceListData.
            if (event.type == "FileTransferAcceptEvent") {
                startTime = System.currentTimeMillis()
                isFileReceiving = true
                listDevicesInGroup(false)
                dealWithFileTransferAcceptEvent(event)
            } else if (event.type == "FileTransferInProgressEvent") {
                dealWithProgressEvent(event)
            } else if (event.type == "FileTransferCompleteEvent") {
                dealWithCompleteEvent(event)
            } else if (event.type == "FileTransferFailedEvent") {
                dealWithFailedEvent(event)
            } else if (PluginEventType.PluginStartedEvent.name == event.type) {
                // A started event with malformed JSON is silently skipped, but the generic
                // onPluginEventNotify below still receives it.
                Log.i(TAG, "Receive PluginStartedEvent:$event")
                try {
                    val pluginStartedEvent = Gson().fromJson(
                        event.serializedPluginEvent,
                        PluginStartedEvent::class.java
                    )
                    if (DEBUG_SDK) Log.d(
                        TAG,
                        "PluginStartedEvent: pluginId:" + pluginStartedEvent.pluginId
                    )
                    mPluginEventCallback!!.onPluginStared(
                        pluginStartedEvent.pluginId, pluginStartedEvent.correlationId
                    )
                } catch (e: JsonSyntaxException) {
                }
            } else if (PluginEventType.PluginFailedToStartEvent.name == event.type) {
                // This parse has no try block, so a JsonSyntaxException here leaves the listener
                // before the generic notify.
                val failedToStartEvent = Gson().fromJson(
                    event.serializedPluginEvent,
                    PluginFailedToStartEvent::class.java
                )
                // A plugin that failed to start because it is already running is reported as
                // started, since it is running. Any other failure reason only reaches the generic
                // notify.
                if (PluginFailedToStartEvent.PluginEventReason.AlreadyRunning ==
                    failedToStartEvent.reason
                ) {
                    Log.i(TAG, "PluginFailedToStartEvent[AlreadyRunning]:$event")
                    mPluginEventCallback!!.onPluginStared(
                        failedToStartEvent.pluginId, failedToStartEvent.correlationId
                    )
                }
            } else if (PluginEventType.PluginStoppedEvent.name == event.type) {
                Log.i(TAG, "Receive PluginStoppedEvent:$event")
                try {
                    val stoppedEvent = Gson().fromJson(
                        event.serializedPluginEvent, PluginStoppedEvent::class.java
                    )
                    // As with the started event, malformed JSON skips only this specific callback.
                    mPluginEventCallback!!.onPluginStopped(
                        stoppedEvent.pluginId, stoppedEvent.correlationId
                    )
                } catch (e: JsonSyntaxException) {
                }
            } else if (PluginEventType.PluginCommandResponseEvent.name == event.type) {
                // The command response is passed on as the raw serialized JSON, with no parsing
                // here.
                mPluginEventCallback!!.onPluginCommandResponse(event.serializedPluginEvent)
            }
            mPluginEventCallback!!.onPluginEventNotify(event)
        }

    /**
     * If the SDK is already initialized, only onAppSDKInitialized is reported. Otherwise it starts
     * SDK initialization and polls isInitialized every INITIALIZE_RETRY_INTERVAL ms until it is
     * true. The loop has no upper bound, so the coroutine waits as long as the SDK stays
     * uninitialized.
     */
    override fun initialize(message: String) {
        // The callback may be unregistered while the agent is still starting, so it is read null-safe.
        crScope.launch {
            if (mHECAppSDKApiImpl.isInitialized) {
                mPluginEventCallback?.onAppSDKInitialized()
                return@launch
            }

            // sdk初始化
            Log.d(TAG, "### initialize START")
            try {
                // Initialize SDK
                mHECAppSDKApiImpl.initialize(message)
                Log.d(TAG, "initialize ###")

                while (!mHECAppSDKApiImpl.isInitialized) {
                    try {
                        TimeUnit.MILLISECONDS.sleep(INITIALIZE_RETRY_INTERVAL)
                    } catch (e: InterruptedException) {
                        Log.w(TAG, e.message.toString())
                    }
                }
                mPluginEventCallback?.onAppSDKInitialized()
            } catch (e: IllegalStateException) {
                Log.e(TAG, "Initialize failed! " + e.message)
                mPluginEventCallback?.onAppSDKInitializeFailed()
                val handler = Handler(mHECAppSDKApiImpl.context.mainLooper)
                handler.post {
                    Toast.makeText(
                        mHECAppSDKApiImpl.context, "Initialize failed!",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }

    override val isInitialized: Boolean
        get() {
            val ret = mHECAppSDKApiImpl.isInitialized
            if (DEBUG_SDK) Log.d(TAG, "hecAppSDK isInitialized: $ret")
            return ret
        }

    /**
     * Returns at once; startPluginTask runs on the IO scope and reports through the callback.
     */
    override fun startPlugin(pluginId: String) {
        crScope.launch {
            startPluginTask(pluginId)
        }
    }

    override fun stopPlugin(pluginId: String) {
        crScope.launch {
            stopPluginTask(pluginId)
        }
    }

    /**
     * 为指定设备添加其提供的功能。
     *
     * @param providedFunctionality 功能的id列表
     * @param deviceId 设备的id
     */
    fun addProvidedFunctionality(providedFunctionality: List<UUID>, deviceId: String) {
        crScope.launch {
            try {
                // A fresh random UUID serves as the request id for each call. SDK errors are only
                // logged, so callers get no failure signal.
                mHecAppSDK.addProvidedFunctionality(java.util.UUID.randomUUID().toString(), deviceId, providedFunctionality)
                Log.d(TAG, "deviceId: $deviceId, functionalityId: $providedFunctionality")
            } catch (e: AppSDKException) {
                Log.e(TAG, "addProvidedFunctionality failed! " + e.message)
            }
        }
    }

    /**
     * Builds a Local command with a new random correlation id and no further fields, then hands it
     * to the overload that runs it asynchronously.
     */
    override fun executeLocalPluginCommand(pluginId: String, commandName: String, context: String?) {
        val pluginCommand = PluginCommand(
            PluginCommandType.Local, commandName, java.util.UUID.randomUUID().toString(), context, null, null
        )
        executeLocalPluginCommand(pluginId, pluginCommand)
    }

    override fun executeLocalPluginCommand(pluginId: String, pluginCommand: PluginCommand) {
        crScope.launch {
            runLocalPluginCommand(pluginId, pluginCommand)
        }
    }

    override fun executeConnectedPluginCommand(
        pluginId: String, commandName: String, devices: List<String>, context: String?
    ) {
        crScope.launch {
            // runConnectedPluginCommand takes the command name before the plugin id, unlike this
            // method's own parameters.
            runConnectedPluginCommand(commandName, devices, pluginId, context)
        }
    }

    override fun checkPluginHealthy(pluginId: String) {
        crScope.launch {
            // 检查插件是否健康
            var isPluginHealthy = false
            // Defaults to false when the SDK throws, so a registered callback always gets a health
            // value.
            try {
                isPluginHealthy = mHecAppSDK.isHealthy(pluginId)
            } catch (e: AppSDKException) {
                if (DEBUG_SDK) Log.d(TAG, "AppSDKException : $e")
            }
            if (DEBUG_SDK) Log.d(TAG, "isPluginHealthy : $isPluginHealthy")

            // 更新插件健康状态
            if (mPluginEventCallback != null) {
                mPluginEventCallback!!.updatePluginHealthy(isPluginHealthy)
            }
        }
    }

    // 获取用户登录状态
    override fun getUserLoggedInState() {
        crScope.launch {
            //校验用户登录状态
            val checkIsUserLoggedIn = mHecAppSDK.isUserLoggedIn()
            Log.d("LogConnect", "AppSDKApiImpl 2. isUserLoggedIn:$checkIsUserLoggedIn")
            if (mPluginEventCallback != null) {
                mPluginEventCallback!!.updateUserLoggedInState(mHecAppSDK.isUserLoggedIn())
            }
        }
    }

    // 获取用户信息
    override fun getUserInfo() {
        crScope.launch {
            Log.d(TAG, "### getUserInfo START")
            // A random UUID is used as the request id. Any exception from the SDK here is not
            // caught inside the coroutine.
            val userInfo = mHecAppSDK.getUserInfo(UUID.randomUUID().toString())
            Log.d("LogConnect", "AppSDKApiImpl 5. getXXXInfo ###")
            if (mPluginEventCallback != null) {
                mPluginEventCallback!!.onUserInfo(userInfo)
            }
        }
    }

    /**
     * Used by TopicListener to send its reply without blocking the SDK's listener thread.
     */
    private fun publishMessage(topic: String, message: String) {
        crScope.launch {
            publishTopicMessage(topic, message)
        }
    }

    override fun updateDeviceNickname(context: Context) {
        crScope.launch {
            // Example: the cache holds a current-device entry named "Tab" and the system name is
            // now "Tab2". That entry matches, the SDK gets the nickname "Tab2", and the cache is
            // reloaded. If the names already agree, nothing is sent or reloaded.
            val currentDeviceName = BoardUtils.getDeviceName(context)

            // 如果名字已经修改就将提交更新
            var isDeviceNameChanged = false
            // A null cache skips the update entirely, because there is nothing to compare against.
            if (deviceListData != null) {
                try {
                    // 查找当前设备
                    val currentDevice = deviceListData!!.firstOrNull { device: DeviceDiscoveryResultV2 ->
                        device.currentDevice == true && device.deviceName != currentDeviceName
                    }
                    if (currentDevice != null) {
                        // 设备名字称已经被更改，提交更新
                        Log.d(TAG, "device name is changed, updateDeviceNickname")
                        mHecAppSDK.updateDeviceNickname(
                            UUID.randomUUID().toString(), currentDevice.deviceId, currentDeviceName
                        )
                        isDeviceNameChanged = true
                    }
                } catch (e: AppSDKException) {
                    Log.e(TAG, "updateDeviceNickname failed: ", e)
                }
            }
            // 更新完成后刷新当前可用设备列表
            if (isDeviceNameChanged) {
                // The list is reloaded only after a successful nickname update, so the next call
                // compares against the new name.
                val discoveryFilter = DeviceFilter(true)
                val devices =
                    mHecAppSDK.listDevicesInGroup(discoveryFilter)
                this@AppSDKApiImpl.deviceListData = devices
            }
        }
    }

    // 获取家庭图设备列表
    override fun getHomeGraphDevices(onlineOnly: Boolean, sameLanOnly: Boolean) {
        crScope.launch {
            fetchHomeGraphDevices(onlineOnly, sameLanOnly)
        }
    }

    /**
     * Looks up the group's devices and registers the functionality ids for each entry flagged as
     * the current device. Each registration launches its own coroutine through the two-argument
     * overload.
     */
    fun addProvidedFunctionality() {
        if (DEBUG_SDK) Log.d(TAG, "transportConnectedEvent. addProvidedFunctionality")
        crScope.launch {
            val discoveryFilter = DeviceFilter(true)
            val devices =
                mHecAppSDK.listDevicesInGroup(discoveryFilter)
            for (device in devices) {
                if (device.currentDevice == true) {
                    this@AppSDKApiImpl.addProvidedFunctionality(
                        getFunctionalityIds(), device.deviceId
                    )
                }
            }
        }
    }

    /**
     * Lite builds offer one id and other builds offer three. TopicListener replies with the same
     * ids, so both lists need to change together.
     */
    fun getFunctionalityIds(): List<UUID> {
        val functionalityIds = ArrayList<UUID>()
        if (BoardUtils.isLiteVersion()) {
            functionalityIds.add(UUID.fromString("eba5215d-2111-4ff1-8e60-d468e4a49c34"))
        } else {
            functionalityIds.add(UUID.fromString("eba5215d-2111-4ff1-8e60-d468e4a49c34"))
            functionalityIds.add(UUID.fromString("ace4372b-f813-41f5-b4d0-0ce35256ad46"))
            functionalityIds.add(UUID.fromString("fb4ee58b-d0cb-4397-ab25-d00d3de2f670"))
        }
        return functionalityIds
    }

    /**
     * Example: for host "abc", every occurrence of "freestyle_app_login" in the SDK's URL is
     * replaced by "abc". When host equals that literal, the URL is passed on unchanged.
     */
    override fun getLoginUrl(clientId: String, host: String) {
        crScope.launch {
            Log.d(TAG, "### Do getLoginUrl START")
            try {
                var redirectUrl = mHecAppSDK.getLoginUrl(UUID.randomUUID().toString())
                if ("freestyle_app_login" != host) { // login
                    redirectUrl = redirectUrl.replace("freestyle_app_login", host)
                }
                Log.d(TAG, "getLoginUrl FINISH ###")
                if (mPluginEventCallback != null) {
                    mPluginEventCallback!!.getLoginUrlCallBack(redirectUrl, host)
                }
            } catch (e: AppSDKException) {
                Log.e(TAG, "get login url failed: " + e.message)
            }
        }
    }

    override fun startUserSession(redirectResponse: String) {
        crScope.launch {
            startUserSessionTask(redirectResponse)
        }
    }

    override fun stopUserSession(redirectUrl: String) {
        crScope.launch {
            Log.d(TAG, "### Do stopUserSession START")
            try {
                val response = mHecAppSDK.stopUserSession(
                    UUID.randomUUID().toString(), redirectUrl
                )
                Log.d(TAG, "stopUserSession FINISH ###")
                if (mPluginEventCallback != null) {
                    mPluginEventCallback!!.stopUserSessionCallBack(response)
                }
            } catch (e: AppSDKException) {
                Log.e(TAG, "stop user session failed: " + e.message)
            }
        }
    }

    /**
     * Success reports through stopUserSessionCallBack with the SDK response. Failure reports
     * through the separate stopUserSessionAndResetCallBack, with no arguments.
     */
    override fun stopUserSessionAndReset(redirectUrl: String) {
        crScope.launch {
            Log.d(TAG, "### Do stopUserSessionAndReset START")
            try {
                val response = mHecAppSDK.stopUserSessionAndResetUDSURICache(
                    UUID.randomUUID().toString(), redirectUrl
                )
                Log.d(TAG, "stopUserSessionAndResetUrl FINISH ###")
                if (mPluginEventCallback != null) {
                    mPluginEventCallback!!.stopUserSessionCallBack(response)
                }
            } catch (e: AppSDKException) {
                if (mPluginEventCallback != null) {
                    mPluginEventCallback!!.stopUserSessionAndResetCallBack()
                }
                Log.e(TAG, "stop user session and reset failed: " + e.message)
            }
        }
    }

    override fun getAvailablePlugin() {
        crScope.launch {
            Log.d(TAG, "### getAvailablePlugin START")
            // agent 版本过旧时会抛出 IllegalArgumentException
            try {
                // Only the platform field is set, to Mobile; the three string fields are left
                // empty.
                val pluginFilter = PluginFilter(
                    "",
                    Platform.Mobile,
                    "",
                    ""
                )
                val pluginData =
                    mHecAppSDK.getAvailablePlugins(pluginFilter)
                if (mPluginEventCallback != null) {
                    mPluginEventCallback!!.getAvailablePluginCallBack(pluginData)
                }
            } catch (e: IllegalArgumentException) {
                Log.e(TAG, "agent version is too damn old" + ", cause " + e)
            }
        }
    }

    /**
     * Runs asynchronously like addPluginEventsListener. Both are launched on the multi-threaded IO
     * dispatcher, so a quick register followed by unregister has no fixed order between the add
     * and the remove.
     */
    private fun removePluginEventsListener() {
        crScope.launch {
            Log.d(
                TAG,
                "### removePluginEventsListener pluginEventListener:$mPluginEventListener"
            )
            mHecAppSDK.removePluginEventsListener(
                mPluginEventListener
            )
            Log.d(TAG, "removePluginEventsListener END ###")
        }
    }

    private fun addPluginEventsListener() {
        crScope.launch {
            Log.d(
                TAG, "### addPluginEventsListener pluginEventListener:$mPluginEventListener"
            )
            mHecAppSDK.addPluginEventsListener(mPluginEventListener)
            Log.d(TAG, "addPluginEventsListener END ###")
        }
    }

    /**
     * 处理传输进度事件
     *
     * @param event : 当前正在传输的事件
     */
    private fun dealWithProgressEvent(event: NotifyEvent) {
        // Example: totalBytes 4,000,000 and transferred 1,000,000 give fileLen 4, progress
        // 1,000,000 and 25 percent. Events without a "transferred" key only update the file count
        // and fileLen, and send no notification.
        try {
            val jsonObj = JSONObject(event.serializedPluginEvent!!)
            val total = jsonObj["totalBytes"].toString().toLong()
            noOfFiles = Integer.valueOf(jsonObj["noOfFiles"].toString())

            if (DEBUG_SDK) Log.e(TAG, "total: $total")
            fileLen = total / FILE_LEN_UNIT
            if (jsonObj.has("transferred")) {
                val transfer = jsonObj["transferred"].toString().toLong()
                val correlationId = jsonObj["correlationId"].toString()
                if (DEBUG_SDK) Log.e(TAG, "transferred: $transfer" + "    progress: $progress")
                // Only a larger value is kept, so an out-of-order smaller report never moves the
                // bar backwards within a transfer.
                if (transfer > progress) {
                    progress = transfer
                }

                val progressOf100 = (1.0 * (progress.toDouble() / total) * PROGRESS_BASE).toInt()
                if (DEBUG_SDK) Log.e(TAG, "progressOf100: $progressOf100")
                // The last argument is true for outgoing transfers. The device name comes from
                // deviceIdName, keyed by sender or by first target depending on direction.
                this.mPluginEventCallback!!.notification(
                    progressOf100,
                    event,
                    mHECAppSDKApiImpl.context,
                    if (isFileReceiving) deviceIdName[curDeviceId] else deviceIdName[sendFileDevices?.first()],
                    noOfFiles,
                    correlationId,
                    !isFileReceiving
                )
            }
        } catch (ex: JSONException) {
            Log.e(TAG, "NotifyEvent failed:", ex)
        }
    }

    /**
     * 处理当接收文件传输被接收时事件
     *
     * @param event : 当前已经接收传输的事件
     */
    private fun dealWithFileTransferAcceptEvent(event: NotifyEvent) {
        // Reads the sender id and file count, resolves the sender from the cached device list,
        // posts a 0% notification and opens the accept/refuse dialog carrying the event.
        var device: DeviceDiscoveryResultV2? = null

        var notificationContext: String? = null

        try {
            val jsonObj = JSONObject(event.serializedPluginEvent!!)
            if (DEBUG_SDK) Log.e(TAG, "dealWithFileTransferAcceptEvent: $jsonObj")
            // Progress is reset so that the new transfer's percentages start from zero.
            curDeviceId = jsonObj["remoteDeviceId"].toString()
            noOfFiles = Integer.valueOf(jsonObj["noOfFiles"].toString())
            progress = 0
            // If several entries share the id, the last one wins. If none matches, device stays
            // null and the dialog title and notification get a null name.
            for (dev in deviceListData!!) {
                if (dev.deviceId == curDeviceId) {
                    device = dev
                }
            }
            // More than one file uses the plural string and a single file the singular one; both
            // get the device name and the count.
            notificationContext = if (noOfFiles > 1) {
                mHECAppSDKApiImpl.context.getString(
                    R.string.free_drop_files_from_remote,
                    device?.deviceName, noOfFiles.toString()
                )
            } else {
                mHECAppSDKApiImpl.context.getString(
                    R.string.free_drop_file_from_remote,
                    device?.deviceName, noOfFiles.toString()
                )
            }

            // 更新通知栏的文件传输状态
            mPluginEventCallback!!.notification(
                0,
                event,
                mHECAppSDKApiImpl.context,
                device?.deviceName,
                noOfFiles,
                "",
                false
            )

            XuiDataUtils.sendReceiveFileTransferDialog(
                mHECAppSDKApiImpl.context, 3, XuiDataUtils.PAD
            )

            // The dialog is forced onto the default display.
            val activityOptions = ActivityOptions.makeBasic()
            activityOptions.setLaunchDisplayId(Display.DEFAULT_DISPLAY)
            val bundle = activityOptions.toBundle()

            val intent = Intent("zui.intent.action.RECEIVE_FILE_DIALOG")
            // NEW_TASK is needed because the activity is started from a non-Activity context.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra("title", notificationContext)
            // The dialog carries this parcelable event back in the "notifyEvent" extra of its
            // accept or refuse broadcast, where the correlation id is read from it.
            intent.putExtra("notifyEvent", event)
            intent.putExtra("device", device)
            mHECAppSDKApiImpl.context.startActivity(intent, bundle)
        } catch (ex: JSONException) {
            Log.e(TAG, "NotifyEvent failed:", ex)
        }
    }

    /**
     * 处理文件传输失败事件
     *
     * @param event : 当前文件传输失败事件
     */
    private fun dealWithFailedEvent(event: NotifyEvent) {
        // A failure caused by the sender cancelling returns early, so no notification, status or
        // reset happens. A JSON parse error is still treated as an ordinary failure.
        var isStop = false
        try {
            val jsonObj = JSONObject(event.serializedPluginEvent!!)
            if ("Download failed Sender cancel" == jsonObj["reasonDesc"].toString()) {
                isStop = true
            }
        } catch (ex: JSONException) {
            Log.e(TAG, "NotifyEvent failed:", ex)
        }
        if (isStop) {
            return
        }
        // Like the complete handler, this posts the final notification and then resets direction
        // and shared transfer state. It also broadcasts the dismiss action so an open dialog
        // closes.
        this.mPluginEventCallback!!.notification(
            0, event,
            mHECAppSDKApiImpl.context,
            if (isFileReceiving) deviceIdName[curDeviceId] else deviceIdName[sendFileDevices?.first()],
            noOfFiles,
            "", !isFileReceiving
        )
        isFileReceiving = false
        XuiDataUtils.sendTransferStatus(
            mHECAppSDKApiImpl.context, 1, XuiDataUtils.PAD, true, XuiDataUtils.TRANSFER_FAIL, 3,
            fileLen, startTime, System.currentTimeMillis()
        )
        progress = 0
        noOfFiles = 1
        curDeviceId = ""
        fileLen = 1
        val intent = Intent("com.lenovo.hec.companionapp.dismissDialogAction")
        mHECAppSDKApiImpl.context.sendBroadcast(intent)
    }

    /**
     * 处理传输完成
     *
     * @param event : 当前文件传输完成事件
     */
    private fun dealWithCompleteEvent(event: NotifyEvent) {
        // The notification is posted while isFileReceiving still holds the transfer's direction;
        // it is cleared right after.
        this.mPluginEventCallback!!.notification(
            0, event, mHECAppSDKApiImpl.context,
            if (isFileReceiving) deviceIdName[curDeviceId] else deviceIdName[sendFileDevices?.first()],
            noOfFiles, "", !isFileReceiving
        )
        isFileReceiving = false
        try {
            // fileLen is recomputed from totalBytes. If parsing fails, the value left by the last
            // progress event is reported instead.
            val jsonObj = JSONObject(event.serializedPluginEvent!!)
            val total = jsonObj["totalBytes"].toString().toLong()
            fileLen = total / FILE_LEN_UNIT
        } catch (ex: JSONException) {
            Log.e(TAG, "NotifyEvent failed:", ex)
        }
        XuiDataUtils.sendTransferStatus(
            mHECAppSDKApiImpl.context, 1, XuiDataUtils.PAD, true, XuiDataUtils.TRANSFER_SUCCESS, 3,
            fileLen, startTime, System.currentTimeMillis()
        )
        progress = 0
        noOfFiles = 1
        curDeviceId = ""
        fileLen = 1
    }

    /**
     * 命令SDK接收文件
     *
     * isAccept: true,                 // 是否接收文件
     * correlationId: 'string value',  // 命令id
     * notifyContext: 'string value',  // 文件相关信息
     */
    fun receiveFile(isAccept: Boolean, correlationId: String, notifyContext: String?) {
        // The command name follows isAccept. The correlation id must come from the offered
        // transfer's event, which ties the answer to that transfer.
        if (DEBUG_SDK) Log.e(TAG, "context: $notifyContext")
        val command = PluginCommand(
            PluginCommandType.Local,
            if (isAccept) "filetransferAccepted" else "filetransferRejected",
            correlationId,
            notifyContext,
            null,
            null
        )
        crScope.launch {
            // The command goes to a fixed plugin id, asynchronously, and no result is reported
            // back.
            mHecAppSDK.executeLocalPluginCommand("db587cf7-e0e7-41e4-a30d-7e8e9b8f8e22", command)
        }
    }

    /**
     * Launched asynchronously; callers such as the accept branch do not wait for it to finish.
     */
    fun listDevicesInGroup(onlineOnly: Boolean) {
        crScope.launch {
            fetchDevicesInGroup(onlineOnly)
        }
    }

    /**
     * Answers "GetFunctionalityRequest" messages with this device's functionality list. Any other
     * notification type is ignored.
     */
    inner class TopicListener : HECAppSDK.HECTopicListener {
        override fun handleMessage(topic: String, payload: String) {
            Log.e(TAG, "Receive Topic: [$topic]. Message: $payload")
            // The payload is parsed outside the try, so malformed JSON throws from handleMessage,
            // while a missing key just returns.
            val jsonObj = JSONObject(payload)
            val notificationType: String
            val requestingDeviceId: String
            try {
                notificationType = jsonObj["notificationType"].toString()
                requestingDeviceId = jsonObj["requestingDeviceId"].toString()
            } catch (ex: JSONException) {
                return
            }
            if (notificationType == "GetFunctionalityRequest") {
                val list = JSONArray()
                if (BoardUtils.isLiteVersion()) {
                    list.put("eba5215d-2111-4ff1-8e60-d468e4a49c34")
                } else {
                    list.put("eba5215d-2111-4ff1-8e60-d468e4a49c34")
                    list.put("ace4372b-f813-41f5-b4d0-0ce35256ad46") // App stream
                    list.put("fb4ee58b-d0cb-4397-ab25-d00d3de2f670") // File share
                }
                // The reply names this device through selfDeviceId, so the requester can tell who
                // responded.
                val respond = JSONObject()
                respond.put("notificationType", "GetFunctionalityResponse")
                respond.put("list", list)
                respond.put("respondingDeviceId", selfDeviceId)
                // The reply goes to a topic built from the template and the requester's id, so
                // only that device's topic receives it.
                publishMessage(String.format(PlatformContants.LITE_NEGOTIATE_TOPIC_TEMPLATE, requestingDeviceId), respond.toString())
            }
        }
    }

    /**
     * Inner class, so it can call receiveFile on the owning instance. Both actions read the
     * correlation id from the "notifyEvent" extra and pass the "notifyContext" extra along with
     * the answer.
     */
    inner class ReceiveFileDialogBroadcast : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Refuse path: parses the event from the dialog and sends filetransferRejected. A
            // missing correlationId key ends in the JSONException log, and nothing is sent.
            if ("com.lenovo.hec.companionapp.refuseFile" == intent?.action) {
                Log.e(TAG, "onReceive: refuse")
                val event: NotifyEvent? = intent?.getParcelableExtra("notifyEvent")
                try {
                    val jsonObj = JSONObject(event?.serializedPluginEvent)
                    val correlationId = jsonObj["correlationId"].toString()
                    val fileContext = if (intent != null) {
                        intent.getStringExtra("notifyContext")
                    } else {
                        null
                    }
                    receiveFile(false, correlationId, fileContext)
                } catch (ex: JSONException) {
                    Log.e(TAG, "JSONException")
                }
            } else if ("com.lenovo.hec.companionapp.acceptFile" == intent?.action) {
                Log.e(TAG, "onReceive: accept")
                val event: NotifyEvent? = intent?.getParcelableExtra("notifyEvent")
                try {
                    val jsonObj = JSONObject(event?.serializedPluginEvent)
                    val correlationId = jsonObj["correlationId"].toString()
                    val fileContext = if (intent != null) {
                        intent.getStringExtra("notifyContext")
                    } else {
                        null
                    }
                    receiveFile(true, correlationId, fileContext)
                } catch (ex: JSONException) {
                    Log.e(TAG, "JSONException")
                }
            }
        }
    }
}
