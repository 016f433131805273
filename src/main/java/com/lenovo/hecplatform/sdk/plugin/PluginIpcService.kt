/*
 * Serves as the bound service that a plugin manager talks to, returning one binder whose methods
 * forward each call to the subclass's pluginAPI or pluginSDK. Start and message handling are
 * launched on background coroutines so the binder call returns at once; the other methods run
 * synchronously on the calling binder thread and return pluginAPI's result. Callbacks registered
 * through the binder are all dropped through pluginSDK when the client unbinds.
 */
package com.lenovo.hecplatform.sdk.plugin

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder

import com.lenovo.hecplatform.sdk.plugin.log.HLog
import com.lenovo.hecplatform.sdk.plugin.messages.MessageOrigin
import com.lenovo.hecplatform.sdk.plugin.messages.MessagePayload
import com.lenovo.hecplatform.sdk.plugin.types.PluginCommand

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Base Service for all plugins that need to communicate with PlugInManager
 */
abstract class PluginIpcService : Service() {


    abstract val TAG: String
    abstract val pluginAPI: IPluginApi
    abstract val pluginSDK: PluginSDK

    val context: Context
        get() = this.applicationContext

    /**
     * The same stub instance is handed to every client in onBind, so all clients share one set of
     * forwarded calls.
     */
    private val mBinder = object : IPluginServiceBinder.Stub() {

        override fun start() {
           // The call returns before pluginAPI.start() runs, so the caller cannot tell whether
           // start succeeded.
           crScope().launch{
               runStart(context)
           }
        }

        override fun stop(): Boolean {
            return pluginAPI.stop()
        }

        override fun handleMessage(
            messageOrigin: MessageOrigin,
            messagePayload: MessagePayload
        ) {
            HLog.d(
                "HandleMessage: msgOrigin->${messageOrigin.getPluginId()}"
            )
            // Each message gets its own coroutine on the IO pool, so two messages may be handled
            // concurrently and finish out of arrival order.
            crScope().launch{
                runHandleMessage(context, messageOrigin, messagePayload)
            }
        }

        override fun registerCallback(pluginCallback: IPluginServiceCallback) {
            pluginSDK.registerPluginCallback(pluginCallback)
        }

        override fun isHealthy(): Boolean {
            return pluginAPI.isHealthy()
        }

        override fun unregisterCallback(pluginCallback: IPluginServiceCallback) {
            pluginSDK.unregisterPluginCallback(pluginCallback)
        }

        override fun canExecuteLocalPluginCommand(pluginCommand: PluginCommand): Boolean {
            return pluginAPI.canExecuteLocalPluginCommand(pluginCommand)
        }

        override fun executeLocalPluginCommand(pluginCommand: PluginCommand): Boolean {
            return pluginAPI.executeLocalPluginCommand(pluginCommand)
        }

        override fun executeConnectWithPluginCommand(pluginCommand: PluginCommand): Boolean {
            return pluginAPI.executeConnectWithPluginCommand(pluginCommand)
        }

        override fun executeDisconnectFromPluginCommand(pluginCommand: PluginCommand): Boolean {
            return pluginAPI.executeDisconnectFromPluginCommand(pluginCommand)
        }
    }

    /**
     * Builds a new scope with its own Job on every call, so launched work is not cancelled by
     * anything in this class.
     */
    fun crScope() = CoroutineScope(Job() + Dispatchers.IO)

    private fun runStart(context: Context) {
        pluginAPI.start()
    }

    private suspend fun runHandleMessage(context: Context, messageOrigin: MessageOrigin, messagePayload: MessagePayload) {
        pluginAPI.handleMessage(messageOrigin, messagePayload)
    }

    override fun onBind(intent: Intent?): IBinder {
        HLog.d("PluginManager has bound to ${TAG}")
        return mBinder
    }

    override fun onUnbind(intent: Intent?): Boolean {
        HLog.d("onUnbind() invoked")
        // Clears every registered callback so none is invoked after the client unbinds.
        pluginSDK.unregisterCallbacks()
        return super.onUnbind(intent)
    }

}
