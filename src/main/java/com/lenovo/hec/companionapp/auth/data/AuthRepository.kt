/*
 * Adapts the platform SDK to the auth domain contract. Login state, login URL and session start
 * and stop pass straight through from the auth API as its own flows. Platform initialization is
 * wrapped in a cold flow that emits one status.
 */
package com.lenovo.hec.companionapp.auth.data

import com.lenovo.hec.app.platform.api.APIResponse
import com.lenovo.hec.app.platform.api.AuthAPI
import com.lenovo.hec.app.platform.api.HECAppSDKAPI
import com.lenovo.hec.app.platform.api.UserLoginState
import com.lenovo.hec.companionapp.auth.domain.IAuthRepository
import com.lenovo.hec.companionapp.auth.domain.InitPlatformStatus

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

@Singleton
class AuthRepository @Inject constructor(
    private val platformApi: HECAppSDKAPI,
    private val authApi: AuthAPI,
) : IAuthRepository {

    override fun isUserLoggedIn(): Flow<APIResponse<UserLoginState>> {
        return authApi.userLoggedInState
    }

    override fun getLoginUrl(clientId: String, scheme: String): Flow<APIResponse<String>> {
        return authApi.getLoginURL(clientId, scheme)
    }

    /**
     * The flow is cold, so initialize runs again on every collection, and each collection emits
     * exactly one value.
     */
    override fun initPlatform(): Flow<InitPlatformStatus> = flow {
        emit(
            try {
                platformApi.initialize("")
                // Success depends on the isInitialized check after the call, not on initialize
                // returning; an IllegalStateException becomes ERROR, while any other exception
                // reaches the collector.
                if (platformApi.isInitialized)
                    InitPlatformStatus.SUCCESS
                else
                    InitPlatformStatus.ERROR
            } catch (e: IllegalStateException) {
                InitPlatformStatus.ERROR
            }
        )
    }

    override fun startUserSession(sessionParams: String): Flow<APIResponse<Unit>> {
        return authApi.startUserSession(sessionParams)
    }

    override fun stopUserSession(redirectUrl: String): Flow<APIResponse<String>> {
        return authApi.stopUserSession(redirectUrl)
    }
}
