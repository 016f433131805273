/*
 * Returns the repository's parameter flow unchanged; with PersistParametersRepository, values
 * emitted before collection starts are not replayed to the collector.
 */
package com.lenovo.hec.companionapp.screenshare.domain

import com.lenovo.hec.companionapp.base.usecase.BaseUseCase
import com.lenovo.hec.companionapp.screenshare.domain.model.ConnectPersistParameters
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow

class GetPersistParametersFlowUseCase @Inject constructor(
    private val repo: IPersistParametersRepository
) : BaseUseCase<Unit, Flow<ConnectPersistParameters>>() {
    override fun execute(params: Unit): Flow<ConnectPersistParameters> {
        return repo.getPersistParameters()
    }
}
