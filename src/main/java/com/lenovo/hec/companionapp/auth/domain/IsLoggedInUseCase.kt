/*
 * Supplies the current user login state as a flow of API responses, delegating directly to the
 * auth repository with no input and no mapping of errors.
 */
package com.lenovo.hec.companionapp.auth.domain

import com.lenovo.hec.app.platform.api.APIResponse
import com.lenovo.hec.app.platform.api.UserLoginState
import com.lenovo.hec.companionapp.base.usecase.BaseFlowUseCase

import javax.inject.Inject

import kotlinx.coroutines.flow.Flow

class IsLoggedInUseCase @Inject constructor(
    private val repo: IAuthRepository
) : BaseFlowUseCase<Unit, APIResponse<UserLoginState>>() {

    override fun execute(params: Unit): Flow<APIResponse<UserLoginState>> {
        return repo.isUserLoggedIn()
    }
}
