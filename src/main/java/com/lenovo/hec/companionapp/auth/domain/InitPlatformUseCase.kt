/*
 * Runs platform initialization by returning the repository's status flow; each collection of that
 * flow re-runs initialization and emits one status.
 */
package com.lenovo.hec.companionapp.auth.domain

import com.lenovo.hec.companionapp.base.usecase.BaseFlowUseCase

import javax.inject.Inject

import kotlinx.coroutines.flow.Flow

class InitPlatformUseCase @Inject constructor(
    private val repo: IAuthRepository
) : BaseFlowUseCase<Unit, InitPlatformStatus>() {

    override fun execute(params: Unit): Flow<InitPlatformStatus> {
        return repo.initPlatform()
    }
}
