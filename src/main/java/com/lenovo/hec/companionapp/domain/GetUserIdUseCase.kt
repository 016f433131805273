/*
 * Reads the current user's uuid from the auth API, returning an empty string when user info or its
 * uuid is null.
 */
package com.lenovo.hec.companionapp.domain

import com.lenovo.hec.app.platform.api.AuthAPI
import com.lenovo.hec.companionapp.base.usecase.BaseUseCase
import javax.inject.Inject

class GetUserIdUseCase @Inject constructor(private val authApi: AuthAPI) :
    BaseUseCase<Unit, String>() {
    override fun execute(params: Unit): String {
        return authApi.userInfo?.uuid ?: ""
    }
}
