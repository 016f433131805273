/*
 * Passes connection parameters to the persist-parameters repository, which sends them on to the
 * collectors of its flow.
 */
package com.lenovo.hec.companionapp.screenshare.domain

import com.lenovo.hec.companionapp.base.usecase.BaseUseCase
import com.lenovo.hec.companionapp.screenshare.domain.model.ConnectPersistParameters
import javax.inject.Inject

class EmitPersistParametersUseCase @Inject constructor(
    private val repo: IPersistParametersRepository
) : BaseUseCase<ConnectPersistParameters, Unit>() {
    override fun execute(params: ConnectPersistParameters) {
        repo.emitParameters(params)
    }
}
