/*
 * Declares login-URL and user-session operations, each delivering success or error as a flow; the
 * login state is also a flow, while user info is a plain nullable property.
 */
package com.lenovo.hec.app.platform.api

import kotlinx.coroutines.flow.Flow

interface AuthAPI {
    fun getLoginURL(clientId: String, scheme: String): Flow<APIResponse<String>>

    fun startUserSession(sessionParams: String): Flow<APIResponse<Unit>>

    fun stopUserSession(redirectUrl: String): Flow<APIResponse<String>>

    val userLoggedInState: Flow<APIResponse<UserLoginState>>

    val userInfo: UserInfo?
}
