/*
 * Requests the login URL by resolving the client id and the redirect URL from string resources and
 * passing them to the auth repository.
 */
package com.lenovo.hec.companionapp.auth.domain

import com.lenovo.hec.app.platform.api.APIResponse
import com.lenovo.hec.companionapp.R
import com.lenovo.hec.companionapp.base.StringResolver
import com.lenovo.hec.companionapp.base.usecase.BaseFlowUseCase

import javax.inject.Inject

import kotlinx.coroutines.flow.Flow

class GetLoginUrlUseCase @Inject constructor(
    private val repo: IAuthRepository,
    private val stringResolver: StringResolver
) : BaseFlowUseCase<Unit, APIResponse<String>>() {

    override fun execute(params: Unit): Flow<APIResponse<String>> {
        // The redirect URL string goes in as the repository's scheme argument, and both resources
        // are resolved again on each execute call.
        return repo.getLoginUrl(
            stringResolver(R.string.platform_client_id),
            stringResolver(R.string.platform_client_redirect_url)
        )
    }
}
