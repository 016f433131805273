/*
 * Calls listDevicesInGroup(false), stores the target devices, then runs the named connected-plugin
 * command on them. An AppSDKException is sent to the plugin event callback instead of being
 * rethrown.
 */
package com.lenovo.hec.app.platform.impl

import android.util.Log
import com.lenovo.hecplatform.sdk.app.AppSDKException

suspend fun AppSDKApiImpl.runConnectedPluginCommand(
    commandName: String,
    devices: List<String>,
    pluginId: String,
    context: String?
) {
    try {
        Log.d(
            "AppSDKApiImpl",
            "### executeConnectPluginCommand commandName:$commandName START"
        )

        //get device list
        listDevicesInGroup(false)

        // This is set before execution, so it holds the list even if the command fails.
        sendFileDevices = devices

        mHecAppSDK.executeConnectedPluginCommand(pluginId, commandName, devices, context)
        Log.d("AppSDKApiImpl", "executeConnectedPluginCommand END ###")
    } catch (exception: AppSDKException) {
        mPluginEventCallback?.onExecutePluginCommandException(
            commandName, exception
        )
    }

}
