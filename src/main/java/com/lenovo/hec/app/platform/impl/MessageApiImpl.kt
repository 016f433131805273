/*
 * Connects app-level TopicListeners to SDK topic listeners for subscribing, publishing and
 * unsubscribing. Subscribing gives each TopicListener one SDK wrapper, kept in a shared concurrent
 * map. Unsubscribing looks that wrapper up, so a listener must be subscribed first or an Error
 * comes back. Each SDK call runs inside wrapToResponse to produce the returned APIResponse.
 */
package com.lenovo.hec.app.platform.impl

import com.lenovo.hec.app.platform.api.APIResponse
import com.lenovo.hec.app.platform.api.MessageAPI
import com.lenovo.hec.app.platform.api.TopicListener
import com.lenovo.hecplatform.sdk.app.HECAppSDK
import timber.log.Timber
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class MessageApiImpl @Inject internal constructor(
    private val hecAppSdkApi: HECAppSDKApiImpl
) : MessageAPI {
    private val sdk = hecAppSdkApi.sdk
    /**
     * Keyed by the app listener, valued by its SDK wrapper; entries are added but never removed
     * here, so the wrapper stays available for every topic the listener joined.
     */
    private val listenersMapping = ConcurrentHashMap<TopicListener, HECAppSDK.HECTopicListener>()

    private fun createMapping(topicListener: TopicListener): HECAppSDK.HECTopicListener {
        val listener = object : HECAppSDK.HECTopicListener {
            // The topic is dropped and only the payload is forwarded, so one TopicListener
            // subscribed to two topics cannot tell which one a message came from.
            override fun handleMessage(topic: String, payload: String) {
                Timber.e("###: received message [$topic, $payload]")
                topicListener.handleMessage(payload)
            }
        }
        // Registering the same listener again reuses its stored wrapper, so unsubscribe passes
        // the one the SDK holds for every topic.
        return listenersMapping.putIfAbsent(topicListener, listener) ?: listener
    }

    override suspend fun subscribeToTopic(
        topicName: String,
        topicListener: TopicListener
    ): APIResponse<Unit> = wrapToResponse {
        Timber.e("###: subbed to topic [$topicName]")
        // The mapping is stored before the SDK call, so it remains even if subscribing then fails.
        val listener = createMapping(topicListener)
        sdk.subscribeToTopic(topicName, listener)
    }

    override suspend fun publishMessage(
        topicName: String,
        payload: String
    ): APIResponse<Unit> = wrapToResponse {
        Timber.e("###: sending... [$topicName, $payload]")
        sdk.publishMessage(topicName, payload)
        Timber.e("###: sent [$topicName, $payload]")
    }

    override suspend fun unsubscribeFromTopic(
        topicName: String,
        topicListener: TopicListener
    ): APIResponse<Unit> {
        // Looked up outside wrapToResponse, so an unknown listener returns an Error without
        // calling the SDK.
        val listener = listenersMapping[topicListener]
            ?: return APIResponse.Error(IllegalStateException("This listener was not registered"))
        return wrapToResponse {
            Timber.e("###: unsubbed from topic [$topicName]")
            sdk.unsubscribeFromTopic(topicName, listener)
        }
    }
}
