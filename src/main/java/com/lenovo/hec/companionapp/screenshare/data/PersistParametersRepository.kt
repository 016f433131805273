/*
 * Broadcasts connection parameters from callers to all current collectors through one hot shared
 * flow. Building the singleton eagerly starts a callbackFlow in the application scope, and that
 * flow's producer scope is stored in emitter. emitParameters pushes into that producer, and
 * shareIn fans each value out with no replay, so a collector sees only values sent after it
 * subscribed.
 */
package com.lenovo.hec.companionapp.screenshare.data

import com.lenovo.hec.companionapp.screenshare.domain.IPersistParametersRepository
import com.lenovo.hec.companionapp.screenshare.domain.model.ConnectPersistParameters
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.isActive
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.shareIn

@Singleton
class PersistParametersRepository @Inject constructor(
    private val applicationScope: CoroutineScope
) : IPersistParametersRepository {

    private lateinit var emitter: ProducerScope<ConnectPersistParameters>
    private val flow: SharedFlow<ConnectPersistParameters> =
        createFlow().shareIn(applicationScope, SharingStarted.Eagerly, replay = 0)

    override fun emitParameters(params: ConnectPersistParameters) {
        // Until the sharing coroutine has run the callbackFlow block, emitter is unset and the
        // value is dropped; trySend never suspends, and its result is ignored.
        if (::emitter.isInitialized && emitter.isActive)
            emitter.trySend(params)
    }

    override fun getPersistParameters(): Flow<ConnectPersistParameters> =
        flow

    private fun createFlow(): Flow<ConnectPersistParameters> = callbackFlow {
        emitter = this@callbackFlow

        // awaitClose keeps the producer open while the sharing coroutine lives, so emitter stays
        // usable.
        awaitClose {
        }
    }
}
