/*
 * Opens a user session through the SDK from a redirect response, using a fresh random request id.
 */
package com.lenovo.hec.app.platform.impl

import android.util.Log
import com.lenovo.hecplatform.sdk.app.AppSDKException
import java.util.UUID

internal suspend fun AppSDKApiImpl.startUserSessionTask(redirectResponse: String) {
    Log.d("AppSDKApiImpl", "### startUserSession redirectResponse:$redirectResponse START")

    try {
        mHecAppSDK.startUserSession(UUID.randomUUID().toString(),
            redirectResponse)

        Log.d("AppSDKApiImpl", "startUserSession ###")

        // Reached only if the SDK call did not throw, so a failed start is logged without
        // notifying the callback.
        mPluginEventCallback?.startUserSessionCallBack(redirectResponse)
    } catch (ex: AppSDKException) {
        Log.e("AppSDKApiImpl", "start user session failed: ${ex.message}")
    }
}
