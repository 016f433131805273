/*
 * Declares the in-process contract a plugin implements: start and stop, a health check, boolean
 * results for checking and running commands, and a message handler.
 */
package com.lenovo.hecplatform.sdk.plugin

import com.lenovo.hecplatform.sdk.plugin.messages.MessageOrigin
import com.lenovo.hecplatform.sdk.plugin.messages.MessagePayload
import com.lenovo.hecplatform.sdk.plugin.types.PluginCommand

/**
 * What a plugin implements; PluginIpcService hands the agent's binder calls on to it.
 */
interface IPluginApi {
    fun start()
    fun stop(): Boolean
    fun isHealthy(): Boolean
    fun canExecuteLocalPluginCommand(pluginCommand: PluginCommand): Boolean
    fun executeLocalPluginCommand(pluginCommand: PluginCommand): Boolean
    fun executeConnectWithPluginCommand(pluginCommand: PluginCommand): Boolean
    fun executeDisconnectFromPluginCommand(pluginCommand: PluginCommand): Boolean
    /**
     * Unlike the binder-side handleMessage, this one suspends, so it has to be called from a
     * coroutine.
     */
    suspend fun handleMessage(messageOrigin: MessageOrigin, messagePayload: MessagePayload)
}
