/*
 * Starts a plugin through the SDK, then reports the plugin id and resulting correlation id to the
 * plugin event callback, if one is set.
 */
package com.lenovo.hec.app.platform.impl

import android.util.Log
import com.lenovo.hecplatform.sdk.app.AppSDKException
import java.util.UUID

internal suspend fun AppSDKApiImpl.startPluginTask(pluginId: String) {
    var correlationId = ""
    try {
        Log.d("AppSDKApiImpl", "### startPlugin pluginId:$pluginId START")
        correlationId =  mHecAppSDK.startPlugin(pluginId,UUID.randomUUID().toString())
        Log.d("AppSDKApiImpl", "startPlugin correlationId:$correlationId ###")
    } catch (ex: AppSDKException) {
        Log.e("AppSDKApiImpl", "startPlugin failed! ${ex.message}")
        // A failed start still notifies the callback, with this marker in place of a real id.
        correlationId = "invalid_correlation_id"
    }
    mPluginEventCallback?.startPluginCallBack(pluginId, correlationId)
}
