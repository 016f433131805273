/*
 * Turns login status into NeedReconnect signals: one check against the auth repository, then, once
 * that check completes, a merged stream of token refresh failures and re-checks on each true IPC
 * connection value. Collectors only ever receive NeedReconnect; confirmed logged-in results are
 * dropped.
 */
package com.lenovo.hec.companionapp.domain

import com.lenovo.hec.app.platform.api.APIResponse
import com.lenovo.hec.app.platform.api.HECAppSDKAPI
import com.lenovo.hec.app.platform.api.UserLoginState
import com.lenovo.hec.companionapp.auth.domain.IAuthRepository
import com.lenovo.hec.companionapp.base.usecase.BaseFlowUseCase
import com.lenovo.hec.companionapp.utils.flattenMerge
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.transformLatest

class CheckLoginStateUseCase @Inject constructor(
    private val authRepo: IAuthRepository,
    private val hecAppSDKAPI: HECAppSDKAPI
) : BaseFlowUseCase<Unit, NeedReconnect>() {

    override fun execute(params: Unit): Flow<NeedReconnect> {
        // The follow-up streams start only after the first check's flow finishes, so a repository
        // flow that never completes keeps them from starting.
        return checkLoginState()
            .onCompletion {
                // After the initial check, keep reporting token refresh failures
                // and re-check the login state whenever the IPC connection is established.
                emitAll(
                    flattenMerge(
                        hecAppSDKAPI.tokenRefreshFailures.map { NeedReconnect },
                        hecAppSDKAPI.ipcConnectionFlow
                            .filter { it }
                            .transformLatest {
                                // transformLatest cancels a check still in progress when another
                                // true connection value arrives, then starts a new one.
                                emitAll(checkLoginState())
                            }
                    )
                )
            }
    }

    internal fun checkLoginState(): Flow<NeedReconnect> =
        authRepo.isUserLoggedIn()
            .filter {
                // Anything but a successful LoggedIn response passes, so an error response or a
                // successful non-LoggedIn state each emit NeedReconnect.
                !(it is APIResponse.Success && it.value == UserLoginState.LoggedIn)
            }
            .map { NeedReconnect }
}
