/*
 * Contract for a topic-based messaging layer: it exposes connection state and the current device
 * id as flows, sends string payloads to topics, and adds or removes listeners on those topics.
 */
package com.lenovo.hec.companionapp.messaging.domain

import com.lenovo.hec.app.platform.api.TopicListener
import com.lenovo.hecplatform.sdk.app.types.DeviceDiscoveryResultV2
import kotlinx.coroutines.flow.Flow

interface IMessagingRepository {
    val connected: Flow<Boolean>
    val currentDeviceId: Flow<String?>
    suspend fun send(
        topic: String,
        payload: String
    )

    suspend fun subscribeToTopic(topic: String, topicListener: TopicListener)

    suspend fun subscribeToTopic2(topic: String, topicListener: TopicListener)

    suspend fun subscribeForOneReceive(topic: String, topicListener: TopicListener)

    /**
     * Unlike the overload above, it takes no listener and returns a String.
     */
    suspend fun subscribeForOneReceive(topic: String): String

    suspend fun unsubscribeToTopic(topic: String, topicListener: TopicListener)

    /**
     * Not suspending, so it can be called outside a coroutine.
     */
    fun updateCurrentDevice(deviceInfo: DeviceDiscoveryResultV2)
}
