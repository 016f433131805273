/*
 * Returns a flow that signals when the SDK's IPC link is ready. If the SDK already reports itself
 * initialized, a one-value flow emits Unit right away. Otherwise the SDK's connection flow is
 * relayed, emitting Unit each time it reports true.
 */
package com.lenovo.hec.companionapp.auth.domain

import com.lenovo.hec.app.platform.api.HECAppSDKAPI
import com.lenovo.hec.companionapp.base.usecase.BaseFlowUseCase
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import timber.log.Timber

class WaitIPCConnectUseCase @Inject constructor(
    private val hecAppSDKAPI: HECAppSDKAPI
) : BaseFlowUseCase<Unit, Unit>() {

    override fun execute(params: Unit): Flow<Unit> {
        // The check runs when execute is called, not when the flow is collected, so a caller
        // holding an old flow keeps the branch chosen then.
        return if (hecAppSDKAPI.isInitialized) {
            Timber.d("### -> IPC already connected")
            flow {
                emit(Unit)
            }
        } else {
            Timber.d("### -> IPC not connected, waiting...")
            // Only connected updates of the connection flow pass through and become Unit.
            return hecAppSDKAPI.ipcConnectionFlow.filter { it }.map {
                Timber.d("### -> IPC connected")
                Unit
            }
        }
    }
}
