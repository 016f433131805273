/*
 * Domain contract for platform auth: each call returns a flow of API responses, except
 * initPlatform, which yields a plain InitPlatformStatus.
 */
package com.lenovo.hec.companionapp.auth.domain

import com.lenovo.hec.app.platform.api.APIResponse
import com.lenovo.hec.app.platform.api.UserLoginState

import kotlinx.coroutines.flow.Flow

interface IAuthRepository {
    fun isUserLoggedIn(): Flow<APIResponse<UserLoginState>>
    fun getLoginUrl(clientId: String, scheme: String): Flow<APIResponse<String>>
    fun initPlatform(): Flow<InitPlatformStatus>
    fun startUserSession(sessionParams: String): Flow<APIResponse<Unit>>
    fun stopUserSession(redirectUrl: String): Flow<APIResponse<String>>
}
