/*
 * Starts a user session by forwarding the caller's session parameter string unchanged to the auth
 * repository and returning its response flow.
 */
package com.lenovo.hec.companionapp.auth.domain

import com.lenovo.hec.app.platform.api.APIResponse
import com.lenovo.hec.companionapp.base.usecase.BaseFlowUseCase

import javax.inject.Inject

import kotlinx.coroutines.flow.Flow

class StartUserSessionUseCase @Inject constructor(
    private val repo: IAuthRepository
) : BaseFlowUseCase<String, APIResponse<Unit>>() {

    override fun execute(params: String): Flow<APIResponse<Unit>> {
        return repo.startUserSession(params)
    }
}
