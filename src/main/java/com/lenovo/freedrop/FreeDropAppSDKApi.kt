/*
 * Wraps a singleton SDK client for a file-transfer plugin: it builds and initializes the SDK,
 * checks login state, launches a browser login, sends plugin commands and relays plugin events.
 * initialize must run first, because almost every other call reads the lateinit SDK handle and
 * result callback that it sets. Each public call except isLogin does its SDK work in a coroutine
 * on the IO dispatcher and returns nothing, so outcomes reach the caller only through
 * IHECResultCallBak and errors are only logged. Plugin notifications come back through one shared
 * listener, which hands each event to the same callback.
 */
package com.lenovo.freedrop

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.util.Log
import com.google.gson.Gson
import com.lenovo.hecplatform.sdk.app.HECAppSDK
import com.lenovo.hecplatform.sdk.app.messages.NotifyEvent
import com.lenovo.hecplatform.sdk.app.types.PluginCommandType
import com.lenovo.hecplatform.sdk.app.types.plugin.PluginCommand
import com.motorola.readyfor.plugin.filetransfer.types.FileTransferUserCancelRequest
import com.motorola.readyfor.plugin.filetransfer.types.SendFileToRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

@Deprecated(message = "Replace by FreeDropAppSDKApi2")
class FreeDropAppSDKApi {

    internal lateinit var mHecAppSDK: HECAppSDK
    /**
     * Each launched block catches its own exceptions because an uncaught failure would cancel this
     * plain Job, and every later launch on the scope would then be cancelled without running.
     */
    private val crScope = CoroutineScope(Job() + Dispatchers.IO)
    /**
     * Set by initialize; the login check, session start and event listener report through it, so
     * using them before initialize throws UninitializedPropertyAccessException, which the
     * coroutine blocks catch and log.
     */
    lateinit var mDevicesResultCallBack: IHECResultCallBak

    fun initialize(deviceResultCallBak: IHECResultCallBak, context: Context) { // 初始化
        mDevicesResultCallBack = deviceResultCallBak
        mHecAppSDK =
            HECAppSDK.Builder().withApplicationId("com.lenovo.hec.lenovoextend")            // sdk 初始化
                .witClientId(CLIENT_ID).withRedirectUrl(URL_REDIRECT)
                .withPreinstalledPlugin(PLUGIN_ID, PLUGIN_LOCATION).build()

        // If the SDK is already initialized, listener registration and the login check start at
        // once; otherwise they wait until initialize(context) finishes on IO. Both launch their
        // own coroutines, so the two are not ordered relative to each other.
        if (mHecAppSDK.isInitialized) {                // 是否已初始化
            addPluginEventsListener()
            checkLoginState()                            // 登录状态检查
        } else {
            crScope.launch {
                try {
                    mHecAppSDK.initialize(context) // 初始化
                    addPluginEventsListener()           // 初始监听
                    checkLoginState()                   // 登录状态检查
                } catch (e: java.lang.Exception) {
                    Log.d(TAG, "initialize Exception $e")
                }
            }
        }
    }

    /**
     * Unlike the other calls, this suspends and lets exceptions reach the caller, including the
     * lateinit error when initialize has not run.
     */
    suspend fun isLogin(): Boolean {
        return mHecAppSDK.isUserLoggedIn()
    }

    fun startPlugin(pluginId: String) { // 开启plugin
        crScope.launch {
            try {
                // A new random correlation id is made for each call, so two starts of the same
                // plugin get different ids.
                val correlationId = java.util.UUID.randomUUID().toString()
                val startPlugin = mHecAppSDK.startPlugin(pluginId, correlationId)
                Log.d(TAG, "startPlugin pluginId $pluginId correlationId $startPlugin")
            } catch (e: java.lang.Exception) {
                Log.d(TAG, "startPlugin Exception $e")
            }
        }
    }

    fun stopPlugin(pluginId: String) { // 关闭 plugin
        crScope.launch {
            try {
                val correlationId = java.util.UUID.randomUUID().toString()
                mHecAppSDK.stopPlugin(pluginId, correlationId)
                Log.d(TAG, "stopPlugin pluginId $pluginId")
            } catch (e: java.lang.Exception) {
                Log.d(TAG, "stopPlugin Exception $e")
            }
        }
    }

    fun executeLocalPluginCommand(
        pluginId: String,
        commandName: String,
        withContext: String
    ) { // 调用 plugin 方法
        crScope.launch {
            try {
                Log.d(TAG, "executeLocalPluginCommand commandName $commandName")
                // The command carries a fresh random id and the caller's context string, and
                // passes null for the two remaining PluginCommand arguments.
                mHecAppSDK.executeLocalPluginCommand(
                    pluginId, PluginCommand(
                        PluginCommandType.Local,
                        commandName,
                        java.util.UUID.randomUUID().toString(),
                        withContext,
                        null,
                        null
                    )
                )
            } catch (e: java.lang.Exception) {

                Log.d(TAG, "executeLocalPluginCommand Exception $e")
            }
        }
    }

    fun executeConnectCommand(
        pluginId: String, commandName: String, listDevicesId: List<String>, withContext: String
    ) {
        crScope.launch {
            try { // 执行连接
                mHecAppSDK.executeConnectedPluginCommand(
                    pluginId,
                    commandName, listDevicesId,
                    withContext
                )
            } catch (e: java.lang.Exception) {
                Log.d(TAG, "executeConnectCommand Exception $e")
            }
        }
    }

    fun checkLoginState() {
        crScope.launch {
            try {
                val loggedIn = mHecAppSDK.isUserLoggedIn()
                Log.d(TAG, "checkLoginState: $loggedIn")
                // The result goes to the callback instead of being returned because the check runs
                // asynchronously.
                mDevicesResultCallBack.onUserLoginState(loggedIn)
            } catch (e: java.lang.Exception) {
                Log.d(TAG, "checkLoginState Exception $e")
            }
        }
    }

    // 登录
    fun getLoginUrlAndLaunch(clientId: String, context: Activity) {
        crScope.launch {
            try {
                val url = mHecAppSDK.getLoginUrl(clientId)
                // The custom login action is tried first, with the login URL put in the extra
                // under KEY_URL.
                var browserIntent = Intent(BROWSER_INTENT)
                browserIntent!!.putExtra(KEY_URL, url)
                val packageManager = context.packageManager
                val activities =
                    packageManager.queryIntentActivities(browserIntent, PackageManager.GET_META_DATA)
                // If no activity resolves the custom action, the code falls back to a plain
                // ACTION_VIEW of the same URL, so any browser can open it.
                if (activities.size <= 0) { //unvaild intent
                    browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                }
                // Request code 0; if no handler exists for the fallback either, the thrown
                // exception is caught below and logged.
                context.startActivityForResult(browserIntent, 0)
            } catch (e: java.lang.Exception) {
                Log.d(TAG, "checkLoginState Exception $e")
            }
        }
    }

    fun saveInstance(lastIntent: Intent) { // 保存启动意图
        this.lastIntent = lastIntent
    }

    /**
     * lateinit, so reading it before saveInstance has stored an intent throws.
     */
    lateinit var lastIntent: Intent // 上次意图

    fun startUserSession(redirectResponse: String) { // 启动用户会话
        Log.d(TAG, "startUserSession")
        crScope.launch {
            try {
                val correlationId = java.util.UUID.randomUUID().toString()
                mHecAppSDK.startUserSession(correlationId, redirectResponse)
                // The callback fires only after startUserSession returns without throwing; on
                // failure the exception is only logged and the caller is not notified.
                mDevicesResultCallBack.onUserSessionStarted()
            } catch (e: java.lang.Exception) {
                Log.d(TAG, "checkLoginState Exception $e")
            }
        }
    }

    fun loadDevices() {
        crScope.launch {
            Log.i(TAG, "loadDevices -------------------")
        }
    }

    fun removePluginEventsListener() { // 移除 plugin 事件监听
        crScope.launch {
            try {
                Log.d(TAG, "removePluginEventsListener ------")
                // Removal needs the same listener object that was added, which is why a single
                // listener field is shared by add and remove.
                mHecAppSDK.removePluginEventsListener(mPluginEventListener)
            } catch (e: java.lang.Exception) {
                Log.d(TAG, "removePluginEventsListener Exception $e")
            }
        }
    }

    fun addPluginEventsListener() { // 添加 plugin 事件监听
        crScope.launch {
            try {
                // Besides initialize, sendFileTo also calls this before every send.
                mHecAppSDK.addPluginEventsListener(mPluginEventListener)
            } catch (e: java.lang.Exception) {
                Log.d(TAG, "addPluginEventsListener Exception $e")
            }
        }
    }

    private val mPluginEventListener = object : HECAppSDK.PluginEventsListener {
        // Every event is forwarded to the callback unfiltered, on whatever thread the SDK delivers
        // it.
        override fun notify(event: NotifyEvent) {
            Log.d(TAG, "NotifyEvent ${event}")
            //分发回调结果
            mDevicesResultCallBack.onPluginEventNotify(event)
        }
    }

    fun receiveFile(isAccept: Boolean, fileDownloadPath: String) {
        // The JSON is built by hand, escaping backslashes before quotes; the reverse order would
        // double the backslash added for each quote. Example: a path C:\d"x becomes "C:\\d\"x".
        var context = "{" +
                "\"fileDownloadPath\":" +
                "\"" + fileDownloadPath.replace("\\", "\\\\").replace("\"", "\\\"") + "\"" +
                "}";
        Log.e(TAG, "context: $context")
        executeLocalPluginCommand(
            "db587cf7-e0e7-41e4-a30d-7e8e9b8f8e22",
            if (isAccept) "filetransferAccepted" else "filetransferRejected",
            context
        )
    }

    fun sendFileTo(
        context: Context,
        pluginId: String,
        devices: List<String>,
        uris: List<Uri>,
        selfDeviceName: String
    ) {
        addPluginEventsListener();
        var list = ArrayList<String>();
        // Each Uri is passed as its string form, so the plugin receives URI strings rather than
        // file contents.
        uris.forEach {
            list.add(it.toString())
        }

        val request = SendFileToRequest(list, selfDeviceName); //文件列表
        // Gson serializes the request, so the JSON field names follow the properties of
        // SendFileToRequest.
        val context = Gson().toJson(request);
        Log.e(TAG, "notify" + context);
        crScope.launch {
            try {
                // Unlike receiveFile and cancelSend, this uses the connected-command path with the
                // target device ids, and the plugin id comes from the caller instead of being
                // fixed.
                mHecAppSDK.executeConnectedPluginCommand(
                    pluginId,
                    "sendFileTo",
                    devices,
                    context
                )
            } catch (e: java.lang.Exception) {
                Log.d(TAG, "sendFileTo Exception $e")
            }
        }
    }

    fun cancelSend(correlationId: String) {
        // The caller's correlation id is wrapped in the cancel request, serialized, and sent as a
        // local command to the same fixed plugin id that receiveFile uses.
        val request = FileTransferUserCancelRequest(correlationId);
        val context = Gson().toJson(request);
        Log.e(TAG, "notify" + context);
        executeLocalPluginCommand("db587cf7-e0e7-41e4-a30d-7e8e9b8f8e22", "cancelFileTransfer", context);
    }


    companion object {
        const val TAG = "FreeDropAppSDKApi"
        private var instance: FreeDropAppSDKApi? = null
        /**
         * Creates the single instance lazily on the first call; the !! cannot fail because
         * getInstance assigns the instance before returning it.
         */
        fun get(): FreeDropAppSDKApi {
            return getInstance()!!
        }

        private fun getInstance(): FreeDropAppSDKApi? {
            if (instance == null) {
                instance = FreeDropAppSDKApi()
            }
            return instance
        }

        ///////////////////////////////////// fs-service 调用方法 /////////////////////////////////////
        const val commandStartRequestList = "startScanDevice" // 开始扫描
        const val commandStopRequestList = "stopScanDevice"  // 停止扫描
        const val commandRequestConnectStatus = "requestConnectStatus" // 连接状态
        const val commandRequestConnect = "establishConnect"  // 创建连接
        const val commandStartAdvertise = "startAdvertise"  // 开始广播
        const val commandStopAdvertise = "stopAdvertise"   // 停止广播

        // 页面参数
        const val URL_LOG_IN = "hec://free_drop_fs_login"
        const val URL_LOG_OUT = "hec://free_drop_fs_logout"

        const val CLIENT_ID = "HEC"                                             // 客户端 id
        /**
         * Holds the same value as URL_LOG_IN.
         */
        const val URL_REDIRECT = "hec://free_drop_fs_login"             // 重定向 url
        const val PLUGIN_ID = "PLUGIN_ID"                                       // plugin id
        const val PLUGIN_LOCATION = "PLUGIN_LOCATION"                                        // plugin location
        const val INITIALIZE_RETRY_INTERVAL = 100L

        ///////////////////////////////////// 启动页面 /////////////////////////////////////
        const val KEY_URL = "key_url"                                // url 参数键
        /**
         * The custom action that getLoginUrlAndLaunch tries before falling back to ACTION_VIEW.
         */
        const val BROWSER_INTENT = "zui.intent.action.UDCLOGIN"      // 意图
    }
}
