/*
 * Builds and owns the HECAppSDK instance, registering one callback object for each system event
 * topic, and turns those callbacks into one shared stream of enum-tagged events. Each callback
 * checks the topic it receives, may notify the single registered ISystemEventListener, and then
 * may push a pair into the shared flow. The public flows are views over that stream, filtered by
 * event type and mapped to Boolean or Unit. connectionFlow also feeds a synthetic
 * TopographyUpdated back into the stream two seconds after each connect it delivers. initialize
 * hands the injected application context to the SDK.
 */
package com.lenovo.hec.app.platform.impl

import android.content.Context
import android.util.Log
import com.lenovo.hec.app.platform.api.HECAppSDKAPI
import com.lenovo.hecplatform.sdk.app.AppSDKDependencyException
import com.lenovo.hecplatform.sdk.app.HECAppSDK
import com.lenovo.hecplatform.sdk.app.messages.SystemEventData
import com.syteza.continuity.board.impl.IAppSDKHelper
import com.syteza.continuity.board.impl.ISystemEventListener
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.delay
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import timber.log.Timber

const val APPLICATION_ID = "com.lenovo.hec.lenovoextend"
const val CLIENT_ID = "HEC"
const val URL_REDIRECT = "hec://freestyle_app_login"
const val URL_REDIRECT_HOST = "freestyle_app_login"
const val PLUGIN_ID = "PLUGIN_ID"
const val PLUGIN_LOCATION = "PLUGIN_LOCATION"
const val TAG = "HECAppSDKApiImpl"
const val TAG_SYSTEM_EVENTS = "SystemEvents_$TAG"

@Singleton
class HECAppSDKApiImpl @Inject constructor(
    @ApplicationContext val context: Context
) : HECAppSDKAPI {

    init {
        Log.i("HECAppSDKApiImpl", "HECAppSDKApiImpl initialized.")
    }

    /**
     * Maps each tracked event to the SDK topic string that the listeners compare against; the enum
     * value, not the string, tags the entries in the shared flow. agentEvent defaults to true.
     */
    enum class SystemEvents(val topic: String, val agentEvent: Boolean = true) {
        // effective system event topics
        TransportConnected("Transport.Connected"),
        TransportDisconnected("Transport.Disconnected"),
        TopographyUpdated("Topography.Updated"),
        CannotRefreshTokenAnymore("TokenRefresh.CannotRefreshTokenAnymore"),

        WillForceStopAgent("Workarounds.WillForceStopAgent"),

        /**
         * These two entries have an empty topic and agentEvent false, and no topic comparison in
         * the listeners below selects them.
         */
        IPCTransportConnected("", false),
        IPCTransportDisconnected("", false),

        // PostLoginActions
        PostLoginActionsFinishedSuccessfully("PostLoginActions.FinishedSuccessfully"),
        PostLoginActionsFinishedWithError("PostLoginActions.FinishedWithError"),

        // network
        NetworkConnectionFailure("NetworkConnection.Failure"),
    }

    /**
     * Built while the singleton is constructed, before initialize runs. Each
     * withSystemEventCallback call gets its own listener instance. The two Election topics and
     * CannotRefreshTokenAnymore share GeneralSystemEventsListener, which forwards only
     * CannotRefreshTokenAnymore, so the Election events are only logged.
     */
    private val hecAppSDK: HECAppSDK = HECAppSDK.Builder()
        .withApplicationId("com.lenovo.hec.lenovoextend")
        .witClientId("HEC")
        .withRedirectUrl("hec://freestyle_app_login")
        .withPreinstalledPlugin("PLUGIN_ID", "PLUGIN_LOCATION")
        .withSystemEventCallback(SystemEvents.TransportConnected.topic, TransportConnectedSystemEventsListener())
        .withSystemEventCallback(SystemEvents.TransportDisconnected.topic, TransportDisconnectedSystemEventsListener())
        .withSystemEventCallback("Election.FinishedSuccessfully", GeneralSystemEventsListener())
        .withSystemEventCallback("Election.FinishedWithError", GeneralSystemEventsListener())
        .withSystemEventCallback(SystemEvents.PostLoginActionsFinishedSuccessfully.topic, LoginSystemEventsListener())
        .withSystemEventCallback(SystemEvents.PostLoginActionsFinishedWithError.topic, LoginSystemEventsListener())
        .withSystemEventCallback(SystemEvents.NetworkConnectionFailure.topic, NetworkSystemEventsListener())
        .withSystemEventCallback(SystemEvents.TopographyUpdated.topic, TopographyUpdatedSystemEventsListener())
        .withSystemEventCallback(SystemEvents.CannotRefreshTokenAnymore.topic, GeneralSystemEventsListener())
        .build()


    /**
     * Single hub for all tracked events. With replay 0, a subscriber sees only events emitted
     * after it starts collecting, and an event emitted while nobody collects is lost. With
     * DROP_OLDEST, tryEmit neither suspends nor fails: a subscriber that falls more than 10 events
     * behind loses the oldest ones first.
     */
    private val _systemEventsFlow = MutableSharedFlow<Pair<SystemEvents, SystemEventData?>>(
        replay = 0, // can't be capable of recording
        extraBufferCapacity = 10,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )


    @Deprecated(message = "Replace with ISystemEventListener")
    private var appSDKHelper: IAppSDKHelper? = null
    /**
     * Holds at most one listener; registering a second one replaces the first.
     */
    private var mSystemEventListener: ISystemEventListener? = null
    /**
     * Public flag that the TransportConnected listener sets back to true on every callback it
     * receives; nothing in this class sets it to false.
     */
    var isNeedSubFeaturesTopic: Boolean = true

    fun registerSystemEventListener(listener: ISystemEventListener) {
        this.mSystemEventListener = listener
    }

    fun unregisterSystemEventListener(listener: ISystemEventListener) {
        // Clears the slot only if the given listener equals the one currently held, so
        // unregistering an older listener leaves a newer one in place.
        if (mSystemEventListener == listener) {
            mSystemEventListener = null
        }
    }

    @Deprecated(message = "Replace with registerSystemEventListener")
    fun registerAppSDKHelper(iAppSDKHelper: IAppSDKHelper) {
        appSDKHelper = iAppSDKHelper
    }

    override val isInitialized: Boolean
        get() = hecAppSDK.isInitialized

    override val sdk: HECAppSDK
        get() = hecAppSDK

    /**
     * Each read of this property builds a new chain over the shared flow, and each collector runs
     * its own onEach step.
     */
    override val connectionFlow: Flow<Boolean>
        get() = _systemEventsFlow
            .filterByType(
                SystemEvents.TransportConnected,
                SystemEvents.TransportDisconnected
            )
            .map {
                // Gives true for TransportConnected and false for TransportDisconnected; no other
                // type gets past the filter.
                it.first == SystemEvents.TransportConnected
            }
            .onEach { connected ->
                if (connected) {
                    // topography must be updated after TransportConnected
                    delay(2000)
                    // onEach runs this before passing the value on, so a true reaches the
                    // collector only after the 2000 ms wait and this emit. The injected event
                    // carries null data, and with two collectors of connectionFlow a single
                    // connect produces two TopographyUpdated events.
                    _systemEventsFlow.tryEmit(SystemEvents.TopographyUpdated to null)
                }
            }

    /**
     * Fires for real topography callbacks and for the synthetic ones that connectionFlow injects;
     * the event data is dropped.
     */
    override val topographyUpdatedFlow: Flow<Unit>
        get() = _systemEventsFlow
            .filterByType(SystemEvents.TopographyUpdated)
            .map { Unit }
            .onEach {
                Timber.d("### -> topographyUpdatedFlow emit")
            }


    /**
     * Emits once for each CannotRefreshTokenAnymore callback, which arrives through
     * GeneralSystemEventsListener.
     */
    override val tokenRefreshFailures: Flow<Unit>
        get() = _systemEventsFlow
            .filterByType(SystemEvents.CannotRefreshTokenAnymore)
            .map { Unit }

    /**
     * Works like connectionFlow for the IPC entries, but without the delayed topography emit.
     */
    override val ipcConnectionFlow: Flow<Boolean>
        get() = _systemEventsFlow
            .filterByType(
                SystemEvents.IPCTransportConnected,
                SystemEvents.IPCTransportDisconnected
            )
            .map {
                it.first == SystemEvents.IPCTransportConnected
            }

    /**
     * Only AppSDKDependencyException is rethrown as IllegalStateException, with the original
     * exception as its cause; any other exception from the SDK propagates unchanged.
     */
    override suspend fun initialize(message: String) {
        Log.d("HECAppSDKApiImpl", "IMPORTANT: Initialize:" + this)
        try {
            hecAppSDK.initialize(context)
        } catch (e: AppSDKDependencyException) {
            Log.e("HECAppSDKApiImpl","Initialize AppSDK failed! " + e.message)
            throw IllegalStateException("Initialize AppSDK failed!", e)
        }
    }

    /**
     * Keeps the pairs whose enum tag is one of the given types; membership is checked by scanning
     * the vararg array.
     */
    private fun Flow<Pair<SystemEvents, SystemEventData?>>.filterByType(
        vararg types: SystemEvents
    ) = filter { it.first in types }

    /**
     * Calls the external listener before emitting into the shared flow, so that handler runs
     * before any flow collector can see the event.
     */
    private inner class TransportConnectedSystemEventsListener : HECAppSDK.SystemEventsListener {
        override fun handleEvent(topic: String, eventData: SystemEventData) {
            Log.d("SystemEvents_HECAppSDKApiImpl", "TransportConnectedSystemEvents:$topic")
            if(SystemEvents.TransportConnected.topic == topic) {
                mSystemEventListener?.handleTransportConnectedEvent(topic, eventData)
                _systemEventsFlow.tryEmit(SystemEvents.TransportConnected to eventData)
            }
            // Runs for any topic delivered to this listener, whether or not it matched.
            isNeedSubFeaturesTopic = true
        }
    }

    private inner class TransportDisconnectedSystemEventsListener : HECAppSDK.SystemEventsListener {
        override fun handleEvent(topic: String, eventData: SystemEventData) {
            Log.d("SystemEvents_HECAppSDKApiImpl", "TransportDisconnectedSystemEvents:$topic")
            if(SystemEvents.TransportDisconnected.topic == topic) {
                mSystemEventListener?.handleTransportDisconnectedEvent(topic, eventData)
                _systemEventsFlow.tryEmit(SystemEvents.TransportDisconnected to eventData)
            }
        }
    }

    private inner class GeneralSystemEventsListener : HECAppSDK.SystemEventsListener {
        override fun handleEvent(topic: String, eventData: SystemEventData) {
            Log.d("SystemEvents_HECAppSDKApiImpl", "GeneralSystemEvents:$topic")
            if(SystemEvents.CannotRefreshTokenAnymore.topic == topic) {
                _systemEventsFlow.tryEmit(SystemEvents.CannotRefreshTokenAnymore to eventData)
            }
        }

    }

    /**
     * Two instances are registered, one for each PostLoginActions topic; each one branches on the
     * topic itself. Nothing is emitted into the shared flow, so login results reach only the
     * registered listener.
     */
    private inner class LoginSystemEventsListener : HECAppSDK.SystemEventsListener {
        override fun handleEvent(topic: String, eventData: SystemEventData) {
            Log.d("SystemEvents_HECAppSDKApiImpl", "LoginSystemEvents:$topic")
            if(SystemEvents.PostLoginActionsFinishedSuccessfully.topic == topic) {
                mSystemEventListener?.handleLoginSuccessfullyEvent(topic, eventData)
            } else if (SystemEvents.PostLoginActionsFinishedWithError.topic == topic) {
                mSystemEventListener?.handleLoginFailedEvent(topic, eventData)
            }

        }
    }

    /**
     * NetworkConnectionFailure also reaches only the registered listener and is never emitted into
     * the shared flow.
     */
    private inner class NetworkSystemEventsListener : HECAppSDK.SystemEventsListener {
        override fun handleEvent(topic: String, eventData: SystemEventData) {
            Log.d("SystemEvents_HECAppSDKApiImpl", "NetworkSystemEvent:$topic")
            if(SystemEvents.NetworkConnectionFailure.topic == topic) {
                mSystemEventListener?.handleNetworkConnectionFailedEvent(topic, eventData)
            }
        }
    }
    private inner class TopographyUpdatedSystemEventsListener : HECAppSDK.SystemEventsListener {
        override fun handleEvent(topic: String, eventData: SystemEventData) {
            Log.d("SystemEvents_HECAppSDKApiImpl", "TopographyUpdatedSystemEvent:$topic")
            if(SystemEvents.TopographyUpdated.topic == topic) {
                mSystemEventListener?.handleTopographyUpdatedEvent(topic, eventData)
                // Real topography events carry the SDK's eventData, unlike the null-data events
                // that connectionFlow injects.
                _systemEventsFlow.tryEmit(SystemEvents.TopographyUpdated to eventData)
            }
        }
    }
}
