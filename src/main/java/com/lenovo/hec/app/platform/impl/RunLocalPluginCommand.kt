/*
 * Runs a plugin command locally through the SDK after logging the request. An AppSDKException is
 * passed to the plugin event callback, not thrown.
 */
package com.lenovo.hec.app.platform.impl

import android.util.Log
import com.lenovo.hecplatform.sdk.app.AppSDKException
import com.lenovo.hecplatform.sdk.app.types.plugin.PluginCommand

suspend fun AppSDKApiImpl.runLocalPluginCommand(pluginId: String, pluginCommand: PluginCommand) {
    try {
        Log.d(
            "AppSDKApiImpl",
            "executeLocalPluginCommand pluginId:" + pluginId + " pluginCommand:" + pluginCommand
        )
        mHecAppSDK.executeLocalPluginCommand(pluginId, pluginCommand)
    } catch (exception: AppSDKException) {
        // The verb is reported as the command name; with no callback set, the failure is dropped.
        mPluginEventCallback?.onExecutePluginCommandException(
            pluginCommand.verb, exception
        )
    }

}
