/*
 * Exposes the SDK's login state, login URL and user-session calls as flows through wrapToFlow,
 * with a fresh random request id per SDK call; user info is read directly and mapped to the API
 * type.
 */
package com.lenovo.hec.app.platform.impl

import com.lenovo.hec.app.platform.api.APIResponse
import com.lenovo.hec.app.platform.api.AuthAPI
import com.lenovo.hec.app.platform.api.HECAppSDKAPI
import com.lenovo.hec.app.platform.api.UserInfo
import com.lenovo.hec.app.platform.api.UserLoginState
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow

@Singleton
class AuthApiImpl @Inject constructor(
    hecAppSdkApi: HECAppSDKAPI
) : AuthAPI {
    private val sdk = hecAppSdkApi.sdk
    /**
     * A getter, so each read builds a new flow; a false login check maps to Undefined, not to a
     * logged-out state.
     */
    override val userLoggedInState: Flow<APIResponse<UserLoginState>>
        get() = wrapToFlow {
            if (sdk.isUserLoggedIn()) UserLoginState.LoggedIn else UserLoginState.Undefined
        }

    /**
     * clientId and scheme are not passed to the SDK; only a random request id is.
     */
    override fun getLoginURL(clientId: String, scheme: String): Flow<APIResponse<String>> {
        return wrapToFlow {
            sdk.getLoginUrl(UUID.randomUUID().toString())
        }
    }

    override fun startUserSession(sessionParams: String): Flow<APIResponse<Unit>> {
        return wrapToFlow {
            sdk.startUserSession(UUID.randomUUID().toString(), sessionParams)
        }
    }

    override fun stopUserSession(redirectUrl: String): Flow<APIResponse<String>> {
        return wrapToFlow {
            sdk.stopUserSession(UUID.randomUUID().toString(), redirectUrl)
        }
    }

    override val userInfo: UserInfo?
        get() = sdk.getUserInfo(UUID.randomUUID().toString())?.map()
}
