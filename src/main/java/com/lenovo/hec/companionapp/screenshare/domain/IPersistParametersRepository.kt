/*
 * Declares a subscribe side, getPersistParameters, and a publish side, emitParameters, for
 * connection parameters.
 */
package com.lenovo.hec.companionapp.screenshare.domain

import com.lenovo.hec.companionapp.screenshare.domain.model.ConnectPersistParameters
import kotlinx.coroutines.flow.Flow

interface IPersistParametersRepository {
    fun getPersistParameters(): Flow<ConnectPersistParameters>
    fun emitParameters(params: ConnectPersistParameters)
}
