/*
 * Ends the user session by resolving the logout redirect URL from string resources and passing it
 * to the repository, whose response flow carries a String payload.
 */
package com.lenovo.hec.companionapp.auth.domain

import com.lenovo.hec.app.platform.api.APIResponse
import com.lenovo.hec.companionapp.R
import com.lenovo.hec.companionapp.base.StringResolver
import com.lenovo.hec.companionapp.base.usecase.BaseFlowUseCase

import javax.inject.Inject

import kotlinx.coroutines.flow.Flow

class StopUserSessionUseCase @Inject constructor(
    private val repo: IAuthRepository,
    private val stringResolver: StringResolver
) : BaseFlowUseCase<Unit, APIResponse<String>>() {

    override fun execute(params: Unit): Flow<APIResponse<String>> {
        return repo.stopUserSession(stringResolver(R.string.platform_client_logout_redirect_url))
    }
}
