/*
 * Bridges MessageAPI to the HEC app SDK and keeps at most one subscription per topic.
 * subscribeToTopic and unsubscribeFromTopic share the subInfo map and run under one mutex, so one
 * call's check and its SDK call cannot interleave with another's. publishMessage goes straight to
 * the SDK without taking the lock. Each TopicListener is wrapped in an SDK listener, and the pair
 * is stored so that unsubscribe can give the SDK the same listener object it registered.
 */
package com.lenovo.hec.app.platform.impl

import com.lenovo.hec.app.platform.api.APIResponse
import com.lenovo.hec.app.platform.api.MessageAPI
import com.lenovo.hec.app.platform.api.TopicListener
import com.lenovo.hecplatform.sdk.app.HECAppSDK
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import timber.log.Timber

/**
 * MessageAPI that keeps the SDK listener registered for each topic listener
 * and logs every step of subscribing, publishing and unsubscribing.
 */
@Singleton
class WorkaroundMessageApiImpl @Inject constructor(
    hecAppSdkApi: HECAppSDKApiImpl,
) : MessageAPI {
    private val sdk = hecAppSdkApi.sdk

    /**
     * Keyed by topic name; an entry means the topic is subscribed, or is being subscribed while
     * the lock is held.
     */
    private val subInfo = ConcurrentHashMap<String, TopicSubInfo>()

    override suspend fun subscribeToTopic(
        topicName: String,
        topicListener: TopicListener,
    ): APIResponse<Unit> {
        mutex.withLock {
            return wrapToResponse {
                Timber.d("###: start subbed to topic [$topicName]")
                // Workaround: skip if topic was already subscribed
                if (subInfo.containsKey(topicName)) {
                    // A second subscribe to the same topic ends here even with a different
                    // listener, which is not recorded, so unsubscribing that listener later
                    // returns the not-registered error.
                    Timber.e("###: already subscribed topic [$topicName]")
                    return@wrapToResponse
                }
                // The containsKey check above means this always creates a new entry.
                val sdkAndCoreTopicListeners = subInfo.getOrPut(topicName) {
                    TopicSubInfo(topicName)
                }
                val sdkListener = createSDKListener(topicListener)
                sdkAndCoreTopicListeners.listenerPairs[topicListener] = sdkListener
                Timber.d("###: subscribeToTopic: Start subscribe to topic [$topicName]")
                // Dropping the entry on failure lets a later call try the topic again instead of
                // being skipped as already subscribed.
                try {
                    sdk.subscribeToTopic(topicName, sdkListener)
                } catch (e: Exception) {
                    subInfo.remove(topicName)
                    throw e
                }
                Timber.d("###: finish subbed to topic [$topicName]")
            }
        }
    }

    override suspend fun publishMessage(topicName: String, payload: String): APIResponse<Unit> =
        wrapToResponse {
            Timber.d("###: sending... [$topicName]")
            sdk.publishMessage(topicName, payload)
            Timber.d("###: sent [$topicName]")
        }

    /**
     * The topic argument is dropped; only the payload is passed on to the listener.
     */
    private fun createSDKListener(topicListener: TopicListener) =
        object : HECAppSDK.HECTopicListener {
            override fun handleMessage(topic: String, payload: String) {
                Timber.d("###: received message [$topic], send to $topicListener, $this")
                topicListener.handleMessage(payload)
            }
        }

    private data class TopicSubInfo(
        val topic: String,
        val listenerPairs: MutableMap<TopicListener, HECAppSDK.HECTopicListener> = ConcurrentHashMap()
    )

    /**
     * Initialised with the other properties at construction, so it is set before any method can
     * use it.
     */
    private val mutex = Mutex()

    override suspend fun unsubscribeFromTopic(
        topicName: String,
        topicListener: TopicListener,
    ): APIResponse<Unit> {
        mutex.withLock {
            val unknownListenerError = APIResponse.Error(
                IllegalStateException("This listener was not registered")
            )
            // An unknown topic or listener returns the error without any SDK call.
            val sdkAndCoreTopicListeners = subInfo[topicName] ?: return unknownListenerError
            val sdkTopicListener = sdkAndCoreTopicListeners.listenerPairs[topicListener]
            if (sdkTopicListener == null) {
                return unknownListenerError
            } else {
                return wrapToResponse {
                    Timber.d("###: unsubbed from topic [$topicName, $topicListener]")
                    // The whole topic entry is removed only after this call returns normally; if
                    // it throws, the entry stays and later subscribes to the topic keep being
                    // skipped.
                    sdk.unsubscribeFromTopic(
                        topicName,
                        sdkTopicListener,
                    )
                    // Workaround: remove TopicSubInfo so the topic can be subscribed again
                    subInfo.remove(topicName)
                    Timber.d("###: unsubbed flow complete [$topicName, $topicListener]")
                }
            }
        }
    }
}
