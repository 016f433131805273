/*
 * Provides a plugin with an SDK object that connects to a host service over IPC, forwards
 * device-ID and certificate/public-key-PIN queries as request/response pairs, and sends outgoing
 * messages and events to registered remote callbacks. initialize must run first: it checks that
 * each dependency package is installed, starts PluginIPCClient, and sets isInitialized only once
 * the client reports a connection. The query methods tag each request with a fresh random UUID and
 * unwrap the client's response with !!, so a null response throws. sendMessage, notify and
 * registerPluginCallback all lock this instance while touching the callback list.
 */
package com.lenovo.hecplatform.sdk.plugin

import android.content.Context
import android.content.pm.PackageManager
import android.os.RemoteCallbackList
import android.os.RemoteException
import com.lenovo.hecplatform.sdk.plugin.log.HLog
import com.lenovo.hecplatform.sdk.plugin.messages.AddTrustedPublicKeyPINRequest
import com.lenovo.hecplatform.sdk.plugin.messages.AddTrustedPublicKeyPINResponse
import com.lenovo.hecplatform.sdk.plugin.messages.GetDeviceIDRequest
import com.lenovo.hecplatform.sdk.plugin.messages.GetDeviceIDResponse
import com.lenovo.hecplatform.sdk.plugin.messages.GetPublicKeyPINRequest
import com.lenovo.hecplatform.sdk.plugin.messages.GetPublicKeyPINResponse
import com.lenovo.hecplatform.sdk.plugin.messages.GetX509CertificateRequest
import com.lenovo.hecplatform.sdk.plugin.messages.GetX509CertificateResponse
import com.lenovo.hecplatform.sdk.plugin.messages.InvalidatePublicKeyPINRequest
import com.lenovo.hecplatform.sdk.plugin.messages.InvalidatePublicKeyPINResponse
import com.lenovo.hecplatform.sdk.plugin.messages.MessageDestination
import com.lenovo.hecplatform.sdk.plugin.messages.MessagePayload
import com.lenovo.hecplatform.sdk.plugin.messages.PluginEvent
import com.lenovo.hecplatform.sdk.plugin.messages.ValidatePublicKeyPINRequest
import com.lenovo.hecplatform.sdk.plugin.messages.ValidatePublicKeyPINResponse
import java.util.ArrayList
import java.util.UUID

class PluginSDK(
    val applicationId: String,
    val pluginId: String
) : CorePluginSDKAPI, SecurityPluginSDKAPI {

    /**
     * Assigned only in initialize, so a query method called before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mPluginIpcClient : PluginIPCClient
    /**
     * Becomes true only after the connection check in initialize passes; the private setter leaves
     * callers able to read it only.
     */
    var isInitialized: Boolean = false
        private set
    /**
     * Created on the first registerPluginCallback and dropped by unregisterCallbacks; while it is
     * null, broadcasts reach no one.
     */
    private var ipcCallbackList: RemoteCallbackList<IPluginServiceCallback>? = null

    private val DEPENDENCY_PACKAGES: List<String> =
        listOf("com.lenovo.hecplatform.hecagent")


    /**
     * Logging is set up before anything logs, and the dependency check runs before any IPC client
     * exists, so a missing package throws PluginSDKDependencyException without starting a
     * connection. If start returns unconnected, check throws IllegalStateException and
     * isInitialized stays false.
     */
    suspend fun initialize(packageContext: Context){
        HLog.init(packageContext)
        HLog.d("Initializing Plugin SDK ...")
        checkDependentPackageNames(packageContext)

        mPluginIpcClient = PluginIPCClient()
        //1. Build IPC connection
        mPluginIpcClient.start(packageContext, pluginId, applicationId)
        check(mPluginIpcClient.isConnected()) { "IPC could not be connected" }
        isInitialized = true

        HLog.d("Plugin SDK initialized")
    }

    private val dependantPackageNames: List<String>
        get() = DEPENDENCY_PACKAGES

    /**
     * Collects every missing package rather than stopping at the first, so the exception names
     * them all at once.
     */
    private fun checkDependentPackageNames(packageContext: Context) {
        val list = ArrayList<String>()
        for (packageName in dependantPackageNames) {
            if (!isDependencyPackageInstalled(packageContext, packageName)) {
                list.add(packageName)
            }
        }
        if (list.isNotEmpty()) {
            throw PluginSDKDependencyException(list)
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for an absent package, and catching it turns
     * that case into false.
     */
    private fun isDependencyPackageInstalled(
        packageContext: Context,
        packageName: String
    ): Boolean {
        var isDepencyPackageInstalled = false
        try {
            packageContext.packageManager.getPackageInfo(packageName, 0)
            isDepencyPackageInstalled = true
        } catch (e: PackageManager.NameNotFoundException) {
        }
        return isDepencyPackageInstalled
    }

    /**
     * Each with-method stores its value and returns the same builder for chaining; build uses only
     * the application id and plugin id.
     */
    class PluginSDKBuilder {
        private var mApplicationId: String? = null
        private var mPluginId: String? = null
        private var mPluginApi: IPluginApi? = null

        fun withApplicationId(applicationId: String): PluginSDKBuilder {
            mApplicationId = applicationId
            return this
        }

        fun withPluginId(pluginId: String): PluginSDKBuilder {
            mPluginId = pluginId
            return this
        }

        fun withPlugin(pluginApi: IPluginApi): PluginSDKBuilder {
            mPluginApi = pluginApi
            return this
        }

        fun build(): PluginSDK {
            // requireNotNull throws IllegalArgumentException with this message when the value was
            // never set.
            requireNotNull(mApplicationId) { "No application provided" }
            requireNotNull(mPluginId) { "No plugin id provided" }
            return PluginSDK(
                mApplicationId!!,
                mPluginId!!,
            )
        }
    }

    /**
     * Returns a new, empty builder on each call, sharing nothing with this instance.
     */
    override fun builder(): PluginSDKBuilder {
        return PluginSDKBuilder()
    }

    override suspend fun getDeviceId(): String {
        // Each request carries a new random UUID string as its id.
        val request = GetDeviceIDRequest(UUID.randomUUID().toString())
        val response = mPluginIpcClient.getDeviceId(request)
        return response!!.deviceID
    }

    override suspend fun sendMessage(
        messageDestination: MessageDestination,
        messagePayload: MessagePayload
    ): Boolean {
        // Uses the same monitor as the @Synchronized notify and registerPluginCallback, so
        // begin/finishBroadcast pairs never overlap and registration cannot happen mid-broadcast.
        synchronized(this) {
        // A null or empty device id or plugin id rejects the message before any callback is
        // touched.
        if ((isAddressEmpty(messageDestination.deviceId)
                    || isAddressEmpty(messageDestination.pluginId))
        ) return false

        try {
            // beginBroadcast returns the number of registered callbacks, and a missing list gives
            // 0 so the loop is skipped. Counting down with 3 callbacks calls items 2, 1 and then
            // 0.
            var callbackCnt: Int = ipcCallbackList?.beginBroadcast() ?: 0
            while (callbackCnt > 0) {
                callbackCnt--
                try {
                    HLog.d("Invoking the sendMessage() to send MQTT msg messageDestination:$messageDestination messagePayload:$messagePayload ")
                    // A RemoteException from one callback is swallowed, so the remaining callbacks
                    // still receive the message.
                    ipcCallbackList?.getBroadcastItem(callbackCnt)?.sendMessage(messageDestination, messagePayload, pluginId)
                } catch (e: RemoteException) {
                }
            }
            ipcCallbackList?.finishBroadcast()
            // Returns true once the loop ends, even when no callbacks were registered or every one
            // failed.
            return true
        } catch (ne: IllegalArgumentException) {
            HLog.e(ne.message.toString())
        }
        ipcCallbackList?.finishBroadcast()
        return false
        }
    }

    @Synchronized
    override fun notify(pluginEvent: PluginEvent): Boolean {
        // Applies the same validation as sendMessage, but to the eventId and the event's pluginId.
        if ((isAddressEmpty(pluginEvent.eventId)
                    || isAddressEmpty(pluginEvent.pluginId))
        ) return false
        try {
            var callbackCnt: Int = ipcCallbackList?.beginBroadcast() ?: 0
            while (callbackCnt > 0) {
                callbackCnt--
                try {
                    HLog.d("Invoking the notify() to send plugin event " + pluginEvent.eventId)
                    ipcCallbackList?.getBroadcastItem(callbackCnt)?.notify(pluginEvent)
                } catch (e: RemoteException) {
                }
            }
            ipcCallbackList?.finishBroadcast()
            return true
        } catch (ne: IllegalArgumentException) {
            HLog.e(ne.message.toString())
        }
        ipcCallbackList?.finishBroadcast()
        return false
    }

    /**
     * Both nullable arguments are placed in the request unchanged, without local checks.
     */
    override suspend fun validatePublicKeyPIN(deviceId: String?, x509Certificate: String?): Boolean {
        val request = ValidatePublicKeyPINRequest(UUID.randomUUID().toString(), deviceId, x509Certificate)
        val response = mPluginIpcClient.validatePublicKeyPIN(request)
        return response!!.isValid
    }

    override suspend fun invalidatePublicKeyPIN(deviceId: String?): Boolean {
        val request = InvalidatePublicKeyPINRequest(UUID.randomUUID().toString(), deviceId)
        val response = mPluginIpcClient.invalidatePublicKeyPIN(request)
        return response!!.success
    }

    override suspend fun getX509Certificate(): GetX509CertificateResponse {
        val request = GetX509CertificateRequest(UUID.randomUUID().toString())
        val response = mPluginIpcClient.getX509Certificate(request)
        // Returns the whole response object rather than one field, and throws NullPointerException
        // if the client returned null.
        return response!!
    }

    override suspend fun getPublicKeyPIN(): String {
        val request = GetPublicKeyPINRequest(UUID.randomUUID().toString())
        val response = mPluginIpcClient.getPublicKeyPIN(request)
        return response!!.publicKeyPIN
    }

    override suspend fun addTrustedPublicKeyPIN(deviceId: String?, pkPIN: String?): Boolean {
        val request = AddTrustedPublicKeyPINRequest(UUID.randomUUID().toString(), deviceId, pkPIN)
        val response = mPluginIpcClient.addTrustedPublicKeyPIN(request)
        return response!!.success
    }

    /**
     * Creates the list on first use; the lock keeps two concurrent first registrations from each
     * creating their own list.
     */
    @Synchronized
    fun registerPluginCallback(callback: IPluginServiceCallback) {
        HLog.d("Registered the callback")
        if (ipcCallbackList == null) {
            ipcCallbackList = RemoteCallbackList()
        }
        ipcCallbackList?.register(callback)
    }

    fun unregisterPluginCallback(callback: IPluginServiceCallback) {
        HLog.d("Unregister the callback")
        // Does nothing when no list exists yet.
        ipcCallbackList?.unregister(callback)
    }

    fun unregisterCallbacks() {
        // kill unregisters every callback and stops the list from accepting new ones; setting the
        // field to null lets a later registerPluginCallback start a fresh list.
        ipcCallbackList?.kill()
        ipcCallbackList = null
    }

    private fun isAddressEmpty(address: String?) : Boolean {
        // Only null and zero length count as empty, so a blank string such as " " is accepted.
        return address == null || address.isEmpty()
    }
}
