/*
 * Gathers SDK initialisation, login and session control, device listing and nickname update,
 * plugin discovery, lifecycle and command execution, and plugin and system event listener
 * registration behind one interface. All methods but getHECAppSDK and getHECAppSDKApiImpl return
 * Unit, so none of the others hands a result back to its caller directly. The two getters expose
 * the underlying SDK and the concrete implementation class, tying the interface to that class.
 */
package com.lenovo.hec.app.platform.api

import android.content.Context
import com.lenovo.hec.app.platform.impl.HECAppSDKApiImpl
import com.lenovo.hecplatform.sdk.app.HECAppSDK
import com.lenovo.hecplatform.sdk.app.types.plugin.PluginCommand
import com.syteza.continuity.board.impl.IAppSDKHelper
import com.syteza.continuity.board.impl.ISystemEventListener

interface IAppSDKAPI {

    fun initialize(message: String)
    fun getLoginUrl(clientId: String, scheme: String)
    fun startUserSession(redirectResponse: String)
    fun stopUserSession(redirectUrl: String)
    fun getUserLoggedInState()
    fun getUserInfo()

    fun stopUserSessionAndReset(redirectUrl: String)

    fun getHomeGraphDevices(onlineOnly: Boolean, sameLanOnly: Boolean)
    fun updateDeviceNickname(context: Context)

    fun getAvailablePlugin()
    /**
     * Takes a device list and an optional context string; the local variants below take no
     * devices.
     */
    fun executeConnectedPluginCommand(pluginId:String, commandName: String, devices:List<String>,context:String? )
    fun executeLocalPluginCommand(pluginId:String, commandName: String, context:String? )
    /**
     * Overload taking a prebuilt PluginCommand rather than a command name and context.
     */
    fun executeLocalPluginCommand(
        pluginId: String,
        pluginCommand: PluginCommand
    )
    fun registerPluginEventListener(pluginEventCallback: PluginEventCallback)
    fun unregisterPluginEventListener()
    fun startPlugin(pluginId: String)
    fun stopPlugin(pluginId: String)
    fun checkPluginHealthy(pluginId: String)

    /**
     * New callers use registerSystemEventListener, which, unlike this method, has an unregister
     * counterpart.
     */
    @Deprecated("Replace with registerSystemEventListener")
    fun registerAppSDKHelper(iAppSDKHelper: IAppSDKHelper)
    fun registerSystemEventListener(listener: ISystemEventListener)
    fun unregisterSystemEventListener(listener: ISystemEventListener)

    fun getHECAppSDK(): HECAppSDK
    fun getHECAppSDKApiImpl(): HECAppSDKApiImpl
    val isInitialized: Boolean

    companion object {
        /**
         * Compile-time constant on the companion, usable as a sentinel correlation id.
         */
        const val INVALID_CORRELATION_ID = "invalid_correlation_id"
    }
}
