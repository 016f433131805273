/*
 * Wraps a MessageAPI so that it knows whether the current device is connected. Subscriptions
 * requested while offline are queued. updateCurrentDevice reads the SDK's device list on an IO
 * coroutine scope. When the current device's online flag or id changes, it calls
 * onConnectionChanged, which replays and empties the queue on connect. Sends and unsubscribes
 * always go straight to the MessageAPI. The one-shot helpers wrap a listener that unsubscribes
 * itself after the first message.
 */
package com.lenovo.hec.app.platform.impl

import com.lenovo.hec.app.platform.api.IAppMessageAPI
import com.lenovo.hec.app.platform.api.MessageAPI
import com.lenovo.hec.app.platform.api.PluginEventCallback
import com.lenovo.hec.app.platform.api.TopicListener
import com.lenovo.hecplatform.sdk.app.HECAppSDK
import com.lenovo.hecplatform.sdk.app.types.DeviceFilter
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

@Deprecated("Will be deleted")
internal class AppMessageImpl(
    private val messageAPI: MessageAPI,
    private val mHECAppSDKApiImpl: HECAppSDKApiImpl,
    private var mPluginEventCallback: PluginEventCallback?,
) :
    IAppMessageAPI {
    private val mHecAppSDK: HECAppSDK = mHECAppSDKApiImpl.sdk
    private val crScope = CoroutineScope(Job() + Dispatchers.IO)

    // Subscriptions requested while disconnected; replayed once the device comes online
    private val pendingTopicListeners = mutableListOf<Pair<String, TopicListener>>()

    /**
     * Holds the last state seen by updateCurrentDevice. It is written only from that coroutine and
     * starts out offline.
     */
    var connected = false
    var currentDeviceId = ""

    override suspend fun subscribeToTopic(topic: String, topicListener: TopicListener) {
        Timber.d("### ------subscribeToTopic------>")
        if (connected) {
            messageAPI.subscribeToTopic(topic, topicListener)
        } else {
            synchronized(pendingTopicListeners) { pendingTopicListeners.add(topic to topicListener) }
        }
    }

    override suspend fun send(topic: String, payload: String) {
        Timber.d("### ------send------>")
        messageAPI.publishMessage(topic, payload)
    }

    override suspend fun unsubscribeToTopic(topic: String, topicListener: TopicListener) {
        Timber.d("### ------unsubscribeToTopic------>")
        // The pair is also removed from the queue, so a listener dropped before connecting is
        // never replayed. Pair equality compares both the topic and the listener.
        synchronized(pendingTopicListeners) { pendingTopicListeners.remove(topic to topicListener) }
        messageAPI.unsubscribeFromTopic(topic, topicListener)
    }

    override fun updateCurrentDevice() {
        Timber.d("### ------updateCurrentDevice------>")
        crScope.launch {
            // If the SDK is not initialized, the known connection state stays as it was.
            if (!mHECAppSDKApiImpl.isInitialized) return@launch

            mHecAppSDK.listDevicesInGroup(DeviceFilter(false))
                .asFlow()
                .filter { it.currentDevice == true }
                .collect {
                    val isOnline = it.online == true
                    // Example: if connected is already true for device A and the current device
                    // becomes B, online, the id differs. onConnectionChanged(true) then runs again
                    // and replays anything queued.
                    if (isOnline != connected || it.deviceId != currentDeviceId) {
                        // This is called before connected is updated, so the replay coroutine is
                        // launched while the old state is still stored.
                        onConnectionChanged(it.online == true)
                        connected = it.online == true
                        currentDeviceId = it.deviceId
                    }
                }
        }
    }

    fun onConnectionChanged(isConnected: Boolean) {
        Timber.d("### -> connection changed to $isConnected")
        if (isConnected) {
            crScope.launch {
                // Taken and cleared before replay, so each queued subscription is replayed once.
                val toReplay = synchronized(pendingTopicListeners) {
                    pendingTopicListeners.toList().also { pendingTopicListeners.clear() }
                }
                toReplay.forEach {
                    messageAPI.subscribeToTopic(it.first, it.second)
                }
            }
        }
    }

    override suspend fun subscribeForOneReceive(topic: String, topicListener: TopicListener) {
        lateinit var listenerWrapper: TopicListener
        // The lateinit variable lets the lambda pass itself to unsubscribeToTopic. The unsubscribe
        // is launched because handleMessage is not a suspend call, so it finishes after the
        // message is delivered.
        listenerWrapper = TopicListener {
            crScope.launch {
                unsubscribeToTopic(topic, listenerWrapper)
            }
            topicListener.handleMessage(it)
        }
        subscribeToTopic(topic, listenerWrapper)
    }

    override suspend fun subscribeForOneReceive(topic: String): String {
        val result = CompletableDeferred<String>()
        val listener = TopicListener {
            result.complete(it)
        }
        subscribeToTopic(topic, listener)

        return try {
            // Only the first message completes the deferred, because later complete calls are
            // ignored. NonCancellable makes sure the unsubscribe still runs when the waiting
            // coroutine is cancelled.
            result.await()
        } finally {
            withContext(NonCancellable) { unsubscribeToTopic(topic, listener) }
        }
    }
}
