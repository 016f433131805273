/*
 * Tracks whether messaging is connected and which device is current, exposing both as state flows
 * that are fed by the SDK connection flow and by a device-list query started at construction.
 * Listeners passed to subscribeToTopic while disconnected are queued and then subscribed when a
 * true connection value arrives. Once connected, they are subscribed on messageAPI straight away.
 * The two one-shot helpers are built on subscribeToTopic and remove their listener through
 * unsubscribeToTopic, which also drops any queued copy.
 */
package com.lenovo.hec.companionapp.messaging.data

import com.lenovo.hec.app.platform.api.APIResponse
import com.lenovo.hec.app.platform.api.DeviceAPI
import com.lenovo.hec.app.platform.api.DeviceFilter
import com.lenovo.hec.app.platform.api.HECAppSDKAPI
import com.lenovo.hec.app.platform.api.MessageAPI
import com.lenovo.hec.app.platform.api.TopicListener
import com.lenovo.hec.companionapp.coroutines.dispatchers.DispatcherProvider
import com.lenovo.hec.companionapp.messaging.domain.IMessagingRepository
import com.lenovo.hecplatform.sdk.app.types.DeviceDiscoveryResultV2
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import timber.log.Timber

@Singleton
class MessagingRepository @Inject constructor(
    private val messageAPI: MessageAPI,
    hecAppSDKAPI: HECAppSDKAPI,
    private val deviceAPI: DeviceAPI,
    private val dispatcherProvider: DispatcherProvider,
    private val applicationScope: CoroutineScope
) : IMessagingRepository {
    /**
     * Listeners added while disconnected wait here; they are subscribed and the list is cleared
     * once the connection comes up. Every use holds pendingMutex, as subscribers and the replay
     * run on different threads.
     */
    private val pendingTopicListeners: MutableList<Pair<String, TopicListener>> = mutableListOf()
    private val pendingMutex = Mutex()

    private val _connected: MutableStateFlow<Boolean> = MutableStateFlow(value = false)
    /**
     * Starts false, so subscriptions queue until either the connection flow or the device list
     * reports the device online.
     */
    override val connected: MutableStateFlow<Boolean>
        get() = _connected

    private val _currentDeviceId = MutableStateFlow<String?>(null)
    override val currentDeviceId: MutableStateFlow<String?>
        get() = _currentDeviceId

    /**
     * Both coroutines run concurrently in applicationScope, so whichever reports last decides the
     * connected value.
     */
    init {
        getInitialConnectedState()
        applicationScope.launch {
            hecAppSDKAPI.connectionFlow.collect {
                onConnectionChanged(it)
            }
        }
    }

    /**
     * Only a true value replays the queue. A false value leaves existing subscriptions in place.
     */
    private fun onConnectionChanged(connected: Boolean) {
        Timber.d("### -> connection changed to $connected")

        _connected.tryEmit(connected)

        if (connected) {
            applicationScope.launch(dispatcherProvider.io()) {
                // Holding the lock makes a concurrent subscribeToTopic wait until the queue is
                // drained. By then connected is already true, so that call subscribes directly.
                pendingMutex.withLock {
                    pendingTopicListeners.forEach {
                        messageAPI.subscribeToTopic(it.first, it.second)
                    }

                    pendingTopicListeners.clear()
                }
            }
        }
    }

    private fun getInitialConnectedState() {
        applicationScope.launch(dispatcherProvider.io()) {
            deviceAPI.listDevicesInGroup(DeviceFilter(false, false)).collect {
                if (it is APIResponse.Success) {
                    // Takes the first device flagged as current. A null or false flag counts as
                    // not current, and if no device matches, nothing changes.
                    val currentDevice = it.value.find { it.currentDevice == true }
                    currentDevice?.let {
                        updateCurrentDevice(it)
                    }
                }
            }
        }
    }

    override fun updateCurrentDevice(deviceInfo: DeviceDiscoveryResultV2) {
        // A null online value counts as offline. For example, online=true while connected is false
        // calls onConnectionChanged(true), which replays the queue.
        val isConnected = deviceInfo.online == true
        if (isConnected != connected.value) {
            onConnectionChanged(isConnected)
        }
        if (deviceInfo.deviceId != currentDeviceId.value) {
            _currentDeviceId.tryEmit(deviceInfo.deviceId)
        }
    }

    override suspend fun subscribeToTopic(topic: String, topicListener: TopicListener) {
        pendingMutex.withLock {
            // The check and the add happen under the same lock as the replay, so a listener cannot
            // be queued after the replay has already cleared the list.
            if (connected.value) {
                messageAPI.subscribeToTopic(topic, topicListener)
            } else {
                pendingTopicListeners.add(Pair(topic, topicListener))
            }
        }
    }

    /**
     * Skips both the connection check and the queue.
     */
    override suspend fun subscribeToTopic2(topic: String, topicListener: TopicListener) {
        messageAPI.subscribeToTopic(topic, topicListener)
    }

    override suspend fun subscribeForOneReceive(topic: String, topicListener: TopicListener) {
        // The unsubscribe is launched asynchronously, so messages that arrive before it completes
        // are still passed on to topicListener.
        val listenerWrapper = object : TopicListener {
            override fun handleMessage(message: String) {
                // Unsubscribe this wrapper itself after the first message
                val self: TopicListener = this
                applicationScope.launch(dispatcherProvider.io()) { unsubscribeToTopic(topic, self) }
                topicListener.handleMessage(message)
            }
        }
        subscribeToTopic(topic, listenerWrapper)
    }

    override suspend fun subscribeForOneReceive(topic: String): String {
        val result = CompletableDeferred<String>()
        val listener = object : TopicListener {
            override fun handleMessage(message: String) {
                // Only the first message completes the deferred. Later complete calls have no
                // effect.
                result.complete(message)
            }
        }

        subscribeToTopic(topic, listener)
        // Suspends until a message arrives, with no timeout. A cancelled wait unsubscribes too.
        val message = try {
            result.await()
        } finally {
            // NonCancellable lets the suspending unsubscribe finish even when the await ended
            // because the caller was cancelled.
            withContext(NonCancellable) { unsubscribeToTopic(topic, listener) }
        }
        return message
    }

    override suspend fun unsubscribeToTopic(topic: String, topicListener: TopicListener) {
        // Removes a queued entry matching this topic and listener, then also unsubscribes from
        // messageAPI whether or not the pair was ever subscribed there.
        pendingMutex.withLock { pendingTopicListeners.remove(Pair(topic, topicListener)) }
        messageAPI.unsubscribeFromTopic(topic, topicListener)
    }

    override suspend fun send(topic: String, payload: String) {
        // Publishes directly without checking connected.
        messageAPI.publishMessage(topic, payload)
    }

    companion object {
        const val TAG = "MessagingRepository"
    }
}
