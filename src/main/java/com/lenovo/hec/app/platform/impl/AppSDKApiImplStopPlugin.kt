/*
 * Stops a plugin through the SDK with a fresh random request id, then notifies the plugin event
 * callback, if set.
 */
package com.lenovo.hec.app.platform.impl

import android.util.Log
import com.lenovo.hecplatform.sdk.app.AppSDKException
import java.util.UUID

internal suspend fun AppSDKApiImpl.stopPluginTask(pluginId: String) {
    try {
        Log.d("AppSDKApiImpl", "### stopPlugin pluginId:$pluginId START")
        mHecAppSDK.stopPlugin(pluginId,UUID.randomUUID().toString())
        Log.d("AppSDKApiImpl", "stopPlugin pluginId:$pluginId ###")
    } catch (ex: AppSDKException) {
        Log.e("AppSDKApiImpl", "stopPlugin failed! ${ex.message}")
    }
    // Runs whether or not the stop failed, always with an empty correlation id.
    mPluginEventCallback?.stopPluginCallBack(pluginId, "")
}
