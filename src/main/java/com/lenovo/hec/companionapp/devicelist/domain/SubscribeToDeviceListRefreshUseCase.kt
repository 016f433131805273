/*
 * Turns messages on the device-list refresh topic into a Flow of strings through
 * IMessagingRepository; execute only builds the flow, so nothing subscribes until it is collected.
 */
package com.lenovo.hec.companionapp.devicelist.domain

import com.lenovo.hec.app.platform.api.TopicListener
import com.lenovo.hec.companionapp.base.usecase.BaseSuspendUseCase
import com.lenovo.hec.companionapp.messaging.domain.IMessagingRepository
import javax.inject.Inject
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.withContext

class SubscribeToDeviceListRefreshUseCase @Inject constructor(
    private val messagingRepository: IMessagingRepository
) : BaseSuspendUseCase<Unit, Flow<String>>() {
    /**
     * Each collection registers a new listener, and the flow stays open until the collector
     * cancels, which unsubscribes that listener.
     */
    override suspend fun execute(params: Unit): Flow<String> {
        return callbackFlow {
            // Null messages become an empty string; trySend never suspends and drops the message
            // if the buffer is full or the channel is closed.
            val listener = TopicListener { message ->
                trySend(message ?: "")
            }
            messagingRepository.subscribeToTopic(TOPIC_NAME_DEVICE_LIST_REFRESH, listener)
            try {
                awaitClose()
            } finally {
                // NonCancellable lets the unsubscribe run even though the collecting coroutine is
                // already cancelled.
                withContext(NonCancellable) {
                    messagingRepository.unsubscribeToTopic(TOPIC_NAME_DEVICE_LIST_REFRESH, listener)
                }
            }
        }
    }
}

/**
 * Subscribe and unsubscribe both pass this same filter, so they match.
 */
const val TOPIC_NAME_DEVICE_LIST_REFRESH = "loc/+/client/#"
