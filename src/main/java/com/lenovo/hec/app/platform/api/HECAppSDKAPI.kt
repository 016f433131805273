/*
 * Declares a suspending initialize step, an initialized flag, the underlying SDK handle, and flows
 * that signal topology updates, connection changes, IPC connection changes and token refresh
 * failures.
 */
package com.lenovo.hec.app.platform.api

import com.lenovo.hecplatform.sdk.app.HECAppSDK
import kotlinx.coroutines.flow.Flow

interface HECAppSDKAPI {

    suspend fun initialize(message: String)

    val isInitialized: Boolean

    val sdk: HECAppSDK

    val topographyUpdatedFlow: Flow<Unit>

    val connectionFlow: Flow<Boolean>

    val ipcConnectionFlow: Flow<Boolean>

    val tokenRefreshFailures: Flow<Unit>
}
