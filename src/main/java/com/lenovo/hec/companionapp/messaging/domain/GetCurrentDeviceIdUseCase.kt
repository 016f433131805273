/*
 * Exposes the repository's current device id as a flow of strings. Null values are dropped, so
 * collectors receive only ids that have been set. The Unit params are ignored, and @Singleton
 * gives one shared instance.
 */
package com.lenovo.hec.companionapp.messaging.domain

import com.lenovo.hec.companionapp.base.usecase.BaseFlowUseCase
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull

@Singleton
class GetCurrentDeviceIdUseCase @Inject
constructor(
    private val repo: IMessagingRepository
) : BaseFlowUseCase<Unit, String>() {

    override fun execute(params: Unit): Flow<String> {
        return repo.currentDeviceId.filterNotNull()
    }

}
