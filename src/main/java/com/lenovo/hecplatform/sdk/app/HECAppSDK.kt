/*
 * Wraps an IPC connection to an agent package and exposes suspend calls for login, user sessions,
 * device groups, topic messaging and plugin control. The Builder collects the required IDs and
 * per-event system callbacks, and build() rejects any value left unset. initialize() must finish
 * before any other call: it checks that the dependency package is installed, creates the IPC
 * client, installs a listener that fans incoming events, topic messages and plugin notifications
 * out to registered listeners, and then connects. Every request method wraps its arguments
 * together with the application ID into a request object and forwards it to the client. Some
 * methods catch every Throwable and return a fallback value, while the rest let failures
 * propagate; the cached user info is set by the login and session calls and cleared by the stop
 * calls.
 */
package com.lenovo.hecplatform.sdk.app

import android.content.Context
import android.content.pm.PackageManager
import com.lenovo.hecplatform.sdk.app.log.HLog
import com.lenovo.hecplatform.sdk.app.messages.AddProvidedFunctionalityRequest
import com.lenovo.hecplatform.sdk.app.messages.ExecutePluginCommandRequest
import com.lenovo.hecplatform.sdk.app.messages.GetAvailablePluginsRequest
import com.lenovo.hecplatform.sdk.app.messages.GetLoginUrlRequest
import com.lenovo.hecplatform.sdk.app.messages.IsHealthyRequest
import com.lenovo.hecplatform.sdk.app.messages.ListDevicesInGroupRequest
import com.lenovo.hecplatform.sdk.app.messages.NotifyEvent
import com.lenovo.hecplatform.sdk.app.messages.PublishMessageRequest
import com.lenovo.hecplatform.sdk.app.messages.RefreshDeviceListRequest
import com.lenovo.hecplatform.sdk.app.messages.RefreshFeatureCatalogRequest
import com.lenovo.hecplatform.sdk.app.messages.RemoveDeviceFromGroupRequest
import com.lenovo.hecplatform.sdk.app.messages.StartPluginRequest
import com.lenovo.hecplatform.sdk.app.messages.StartUserSessionRequest
import com.lenovo.hecplatform.sdk.app.messages.StopPluginRequest
import com.lenovo.hecplatform.sdk.app.messages.StopUserSessionRequest
import com.lenovo.hecplatform.sdk.app.messages.SubscribeToTopicRequest
import com.lenovo.hecplatform.sdk.app.messages.SystemEventData
import com.lenovo.hecplatform.sdk.app.messages.UnsubscribeFromTopicRequest
import com.lenovo.hecplatform.sdk.app.messages.UpdateDeviceNicknameRequest
import com.lenovo.hecplatform.sdk.app.messages.UserLoggedInStateRequest
import com.lenovo.hecplatform.sdk.app.types.DeviceDiscoveryResultV2
import com.lenovo.hecplatform.sdk.app.types.DeviceFilter
import com.lenovo.hecplatform.sdk.app.types.PluginCommandType
import com.lenovo.hecplatform.sdk.app.types.UserInfo
import com.lenovo.hecplatform.sdk.app.types.eUserLoggedInState
import com.lenovo.hecplatform.sdk.app.types.plugin.PluginCommand
import com.lenovo.hecplatform.sdk.app.types.plugin.PluginFilter
import com.lenovo.hecplatform.sdk.app.types.plugin.PluginListEntry
import java.util.UUID

/**
 * The primary interface to the HEC Application Platform.
 */
class HECAppSDK private constructor(
    private val mApplicationId: String,
    private val mEventListeners: Map<String,MutableList<SystemEventsListener>>,
    private val mClientId: String,
    private val mRedirectUrl: String,
    private val mPluginId: String,
    private val mLocation: String
) {
    /**
     * Each package named here must be installed before initialize() proceeds; it is read through
     * dependentPackageNames.
     */
    private val DEPENDENCY_PACKAGES : List<String> = listOf("com.lenovo.hecplatform.hecagent")

    /**
     * Whether the SDK has been initialized.
     */
    val isInitialized: Boolean
        get() = mIsInitialized

    /**
     * Assigned only in initialize(), so any request method called earlier fails with Kotlin's
     * UninitializedPropertyAccessException rather than sending anything.
     */
    private lateinit var mIpcClient: IPCClient
    /**
     * Becomes true only after the client reports a connection, so a failed initialize() leaves it
     * false.
     */
    private var mIsInitialized: Boolean = false

    /**
     * Cached user from the last successful login check or session start; set back to null only
     * when a stop call succeeds.
     */
    private var mUserInfo: UserInfo?=null

    /**
     * Maps each topic to its listeners in insertion order. Every read and write synchronizes on
     * this map, and readers receive copies.
     */
    private val mTopicListeners: MutableMap<String, MutableList<HECTopicListener>> = LinkedHashMap()

    /**
     * Guarded by its own lock; it is copied before dispatch so that callbacks run without the lock
     * held.
     */
    private val mPluginEventListeners:MutableList<PluginEventsListener> = ArrayList()


    /**
     * Initializes the HEC Application Platform.
     * Connects to the HEC Agent.
     *
     * @param packageContext the current application context
     */

    suspend fun initialize(packageContext: Context) {
        // Check dependencies are installed
        checkDependentPackageNames(packageContext)

        // A new client is created on each call, so calling initialize() again replaces the earlier
        // connection object.
        mIpcClient = IPCClient()

        HLog.d("Initializing App SDK ...")
        // The listener is attached before start() so that it is already in place when messages
        // begin to arrive.
        mIpcClient.mMessageListener = object: IPCClient.MessageListener {
            override fun onEventReceived(systemEvent: String, systemEventData: SystemEventData) {
                HLog.d("Event received is $systemEvent and content is $systemEventData")
                // getEventListeners returns a copy of the list registered through the Builder for
                // this exact event name. An event with no registered callbacks is only logged.
                for (listener: HECAppSDK.SystemEventsListener in getEventListeners(systemEvent)) {
                    listener.handleEvent(systemEvent, systemEventData)
                }
            }

            override fun onTopicReceived(topic: String, content: String) {
                HLog.d("Topic received is $topic and content is $content")
                // Iterates over a snapshot, so a listener that subscribes or unsubscribes inside
                // handleMessage cannot disturb this loop.
                for (listener in getTopicListeners(topic)) {
                    listener.handleMessage(topic, content)
                }
            }

            override fun onPluginNotificationReceived( event: NotifyEvent) {
                HLog.d("Plugin event received is ${event.type} mPluginEventListeners count: ${mPluginEventListeners.size}")
                // The list is copied under the lock and iterated outside it, so a listener that
                // adds or removes listeners from within notify() does not trigger a
                // ConcurrentModificationException.
                for( listener in  synchronized(mPluginEventListeners) { mPluginEventListeners.toList() })
                {
                    listener.notify(event)
                }
            }

        }

        mIpcClient.start(packageContext, mApplicationId)

        // On failure mIsInitialized stays false, but mIpcClient still holds the unconnected
        // client.
        if (!mIpcClient.isConnected()) {
            throw IllegalStateException("IPC could not be connected")
        }

        mIsInitialized = true
        HLog.d("App SDK initialized")

    }

    /**
     * Every missing package is collected first, so the exception names all of them at once rather
     * than only the first.
     */
    private fun checkDependentPackageNames(context: Context) {
        val missingPackages :MutableList<String> = ArrayList()
        for ( name in dependentPackageNames) {
            if (!isDependencyPackageInstalled(context, name)) {
                missingPackages.add(name)
            }
        }
        if (missingPackages.isNotEmpty()) {
            throw AppSDKDependencyException(missingPackages)
        }
    }

    private fun isDependencyPackageInstalled(context: Context, pkgName: String): Boolean {
        var found = false
        try {
            // PackageManager throws NameNotFoundException when the package is absent; flags of 0
            // request only the basic package info.
            context.packageManager.getPackageInfo(pkgName, 0)
            found = true
        } catch (exception: PackageManager.NameNotFoundException) {
            // Ignore
        }
        return found
    }


    /**
     * Get the login info for the HEC Application Platform.
     *
     * @param correlationId
     * @return the login URL
     */
    suspend fun getLoginUrl( correlationId : String) : String {
        // Any IPC failure propagates to the caller because nothing is caught here.
        val result =
            mIpcClient.getLoginUrl(
                GetLoginUrlRequest(
                    mApplicationId,
                    mClientId,
                    mRedirectUrl,
                correlationId
                )
            )
        return result.loginUrl
    }

    /**
     * Determine whether a user is currently logged in.
     * @return true if a user is logged in, false otherwise
     */
    suspend fun isUserLoggedIn(): Boolean {
        // Any Throwable, including a failed IPC call, is logged and reported as not logged in;
        // mUserInfo is left as it was.
        try {
        val result =
            mIpcClient.getUserLoggedInState(
                UserLoggedInStateRequest(
                    mApplicationId,
                    ""
                )
            )
        val isLoggedIn =  result.loggedInState == eUserLoggedInState.LoggedIn
        HLog.d("Login user state result. isLoggedIn: $isLoggedIn")
        // The cache is only overwritten on a LoggedIn result; any other state keeps the previously
        // cached user.
        if ( isLoggedIn) {
            mUserInfo = result.userInfo
        }
            return isLoggedIn

        } catch (exception: Throwable){
            HLog.e("IsUserLoggedIn Message","IsUserLoggedIn debug message $exception")
            return false
        }
    }

    /**
     * Start HEC Session.
     *
     * @param correlationId
     * @param udsLoginResults
     * @return nothing
     */
    suspend fun startUserSession(correlationId : String, udsLoginResults: String)
    {
        // mUserInfo is replaced only if the call returns; an exception propagates and leaves the
        // cache unchanged.
        val response = mIpcClient.startUserSession(StartUserSessionRequest(
            mApplicationId, udsLoginResults, correlationId))
        mUserInfo = response.userInfo
    }

    /**
     * Stop HEC Session.
     *
     * @param correlationId
     * @param redirectUrl
     * @return the requested redirect
     */
    suspend fun stopUserSession(correlationId : String, redirectUrl: String) : String
    {
        // On success the cache is cleared and the agent's redirect is returned. On any Throwable a
        // fixed message string is returned in place of a redirect and mUserInfo is kept.
        try {
            val stopResponse = mIpcClient.stopUserSession(StopUserSessionRequest(
                mApplicationId, redirectUrl, correlationId))
            mUserInfo = null
            return stopResponse.requestedRedirect
        }catch (exception: Throwable){
            HLog.e("StopUserSession Message", "Stop User Session debug message $exception")
            return "User Session was not stopped properly"
        }
    }

    /**
     * Stop HEC Session and reset the UDS URI cache.
     *
     * @param correlationId
     * @param redirectUrl
     * @return the requested redirect
     */
    suspend fun stopUserSessionAndResetUDSURICache(correlationId : String, redirectUrl: String) : String
    {
        // Same flow as stopUserSession; only the IPC method called differs.
        try {
            val stopResponse = mIpcClient.stopUserSessionAndResetUDSURICache(StopUserSessionRequest(
                mApplicationId, redirectUrl, correlationId))
            mUserInfo = null
            return stopResponse.requestedRedirect
        }catch (exception: Throwable){
            HLog.e("stopUserSessionAndResetUDSURICache Message", "Stop User Session debug message $exception")
            return "User Session was not stopped properly"
        }
    }

    /**
     * listDevicesInGroup. Initiates a request to list devices with a specific filter.
     *
     * @param deviceFilter the filter to apply
     * @return a list of devices matching the filter (may be empty)
     */
    suspend fun listDevicesInGroup(deviceFilter: DeviceFilter): List<DeviceDiscoveryResultV2> {

        // A failure is logged and yields an empty list, the same value that is returned when no
        // devices match the filter.
        try {
            val result =
                mIpcClient.listDevicesInGroup(
                    ListDevicesInGroupRequest(
                        mApplicationId,
                        deviceFilter,
                        ""
                    )
                )
            return result.devices
        }catch (exception: Throwable){
            HLog.e("ListDevicesInGroup Message", "List Devices In Group debug message $exception")
            return listOf<DeviceDiscoveryResultV2>()
        }
    }

    /**
     * Remove a device from the group.
     */
    suspend fun removeDeviceFromGroup(
        deviceId: String) {
        // The response is not used; an exception from the client propagates to the caller.
        val result =
            mIpcClient.removeDeviceFromGroup(
                RemoveDeviceFromGroupRequest(
                    mApplicationId,
                    deviceId,
                    ""
                )
            )
    }

    /**
     * Update the nickname of a device.
     */
    suspend fun updateDeviceNickname(correlationId: String, deviceId: String, newDeviceName: String) {
        // The response is not used; failures propagate.
        val result =
            mIpcClient.updateDeviceNickname(
                UpdateDeviceNicknameRequest(
                    mApplicationId,
                    deviceId,
                    newDeviceName,
                    correlationId
                )
            )
    }

    /**
     * Add provided functionality to a device.
     */
    suspend fun addProvidedFunctionality(correlationId: String, deviceId: String, providedFunctionality:List<UUID>) {
        // The UUID list is passed through as is; the response is not used and failures propagate.
        val result =
            mIpcClient.addProvidedFunctionality(
                AddProvidedFunctionalityRequest(
                    mApplicationId,
                    deviceId,
                    providedFunctionality,
                    correlationId
                )
            )
    }

    /**
     * Nothing is returned; failures propagate.
     */
    suspend fun refreshDeviceList(correlationId:String){
       mIpcClient.refreshDeviceList(RefreshDeviceListRequest(  mApplicationId, correlationId))
    }


    /**
     * Publish a message.
     */
    suspend fun publishMessage(topic: String, message: String) {
        // Fire-and-forget from the caller's side; an exception from the client propagates.
        mIpcClient.publishMessage(
            PublishMessageRequest(
                mApplicationId,
                topic,
                message,
                ""
            )
        )
    }

    /**
     * Subscribe to a topic.
     */
   suspend fun subscribeToTopic(topic: String, topicListener: HECTopicListener) {


        // The listener is registered locally before the request is sent, so it is in place for
        // messages that arrive right after the agent accepts the subscription. Registering the
        // same listener twice adds it twice, and each message then reaches it twice.
        addTopicListener(topic, topicListener)
        mIpcClient.subscribeToTopic(SubscribeToTopicRequest(mApplicationId, topic,""))
    }

    /**
     * unSubscribe to a topic.
     */
    suspend fun unsubscribeFromTopic(topic: String, topicListener:HECAppSDK.HECTopicListener) {
        // The local listener is removed only after the request returns; if the request throws, the
        // error is logged and the listener stays registered. The request is topic-wide, while only
        // this one listener is removed locally.
        try {
            mIpcClient.unsubscribeFromTopic(
                UnsubscribeFromTopicRequest(
                    mApplicationId,
                    topic,
                    ""
                )
            )
            removeTopicListener(topic, topicListener)

        }catch (exception : Throwable)
        {
           HLog.e("Unsubscribe Error Message", "Unsubscribe error message $exception")
        }
     }

    /**
     * Get the list of Available Plugins.
     *
     * @return the List<PluginList> matching the filter (may be empty)
     *
     */
    suspend fun getAvailablePlugins(pluginFilter: PluginFilter) : List<PluginListEntry> {
        // Returns the agent's list directly; failures propagate.
        val result =
            mIpcClient.getAvailablePlugins(
                GetAvailablePluginsRequest(mApplicationId, pluginFilter, "")
            )

        return result.listOfPlugins

    }

    /**
     * Start the particular plugin.
     *
     * @return correlationId
     */
    suspend fun startPlugin( pluginId: String, correlationId:String) : String {

           // Returns the correlation ID echoed in the response, not necessarily the one passed in.
           val result =
             mIpcClient.startPlugin(
                 StartPluginRequest(mApplicationId, pluginId , correlationId)
             )

        return result.correlationId
    }

    /**
     * Is the particular plugin healthy.
     *
     * @return true -> if healthy
     *         false -> not healthy
     */
    suspend fun isHealthy( pluginId: String) : Boolean {

        // A fresh random ID is generated for each health check, so the caller does not supply one.
        val requestId: String = java.util.UUID.randomUUID().toString()

        val result =
            mIpcClient.isHealthy(
                IsHealthyRequest(mApplicationId, requestId, pluginId  )
            )

        return result.success
    }

    /**
     * Execute a local command on the plugin.
     */
    suspend fun executeLocalPluginCommand( pluginId: String, localPluginCommand: PluginCommand){
        // The caller's correlation ID is carried into the rebuilt command.
        val correlationId : String = localPluginCommand.correlationId

        // The command is rebuilt with its type forced to Local, keeping the verb, correlation ID
        // and context; device targets are not copied from the passed command.
        var localPluginCommandPre = com.lenovo.hecplatform.sdk.app.types.plugin.PluginCommand(
            PluginCommandType.Local,localPluginCommand.verb, correlationId , localPluginCommand.context)
        // The response is not used; failures propagate.
        val result =
            mIpcClient.executePluginCommand(
                    ExecutePluginCommandRequest(mApplicationId, pluginId, localPluginCommandPre, "")
                )

    }

    /**
     * Execute the command on the plugin.
     *
     * @return correlationId
     */
    suspend fun executeConnectedPluginCommand( pluginId: String,commandName: String, devices : List<String>, context : String? = null ): String{
        var correlationId : String = ""
            // A new random UUID is generated for every call and placed in the command, so the
            // returned value matches the ID that was sent.
            correlationId = java.util.UUID.randomUUID().toString()

            // Builds a Connected command for the given device IDs; context may be null.
            var localPluginCommandPre = com.lenovo.hecplatform.sdk.app.types.plugin.PluginCommand(
                PluginCommandType.Connected, commandName, correlationId, context, devices)

            val result =
                mIpcClient.executePluginCommand(
                    ExecutePluginCommandRequest(
                        mApplicationId, pluginId, localPluginCommandPre, ""
                    )
                )
          // Returned only if the IPC call did not throw.
          return correlationId

    }

    /**
     * Stop the plugin.
     *
     */
    suspend fun stopPlugin(pluginId: String, correlationId : String)
    {
          // Failures propagate; nothing is returned.
          mIpcClient.stopPlugin(
                  StopPluginRequest(
                      mApplicationId,
                      pluginId,
                      correlationId
                  )
              )

    }

    /**
     * Refresh the feature catalog.
     *
     */
    suspend fun refreshFeatureCatalog(correlationId : String)
    {
        // Failures propagate.
        mIpcClient.refreshFeatureCatalog(RefreshFeatureCatalogRequest(mApplicationId, correlationId))
    }

    /**
     * Callback interface for topic messages.
     */
    interface HECTopicListener {
        /**
         * Called when a topic message is received.
         *
         * @param topic the topic identifier
         * @param content the topic message
         */
        fun handleMessage(topic: String, content: String)
    }

    /**
     * Handle  system events
     *
     *
     */
    interface SystemEventsListener {
        /**
         * Called when a system event is received.
         *
         * @param systemEvent the event name handled for
         * @param systemEventData the event message
         */
        fun handleEvent(systemEvent: String, systemEventData: SystemEventData)
    }

    /**
     * Handle plugin api events
     *
     */
    fun interface PluginEventsListener{
        /**
         * Plugin events received from HEC Agent . - Unsolicited communication
         *
         * @param event the plugin event
         */
       fun notify(event: NotifyEvent)
    }

    /**
     * Returns a copy taken under the lock, or an empty list for an unknown topic, so callers can
     * iterate without holding the lock.
     */
    private fun getTopicListeners(topic: String): List<HECTopicListener> {
        synchronized(mTopicListeners) {
            val listeners =

            if (mTopicListeners.containsKey(topic)) {
                mTopicListeners[topic]!!.toMutableList()
            } else ArrayList<HECTopicListener>()

            return  listeners
        }
    }

    /**
     * This is the same map instance the Builder filled, so callbacks added to that Builder after
     * build() also show up here.
     */
    private fun getEventListeners(topic: String): List<SystemEventsListener> {
        synchronized(mEventListeners) {
            val listeners =

                if (mEventListeners.containsKey(topic)) {
                    mEventListeners[topic]!!.toMutableList()
                } else ArrayList<SystemEventsListener>()

            return listeners
        }
    }

    /**
     * Creates the topic's list on first use; later calls append to it without checking for
     * duplicates.
     */
    private fun addTopicListener(topic: String, topicListener: HECTopicListener) {
        synchronized(mTopicListeners) {
            if (!mTopicListeners.containsKey(topic)) {
                mTopicListeners[topic] = ArrayList()
            }

            mTopicListeners[topic]!!.add(topicListener)
        }
    }

    /**
     * List.remove drops only the first equal occurrence. An emptied list stays in the map, and
     * unknown topics are ignored.
     */
    private fun removeTopicListener(topic: String, topicListener: HECTopicListener) {
        synchronized(mTopicListeners) {
            if ( mTopicListeners[topic]  != null) {
                mTopicListeners[topic]?.remove(topicListener)
            }
        }
    }

    /**
     * Marked suspend, but it only takes the list lock and never suspends.
     */
    suspend fun addPluginEventsListener(pluginEventListener: PluginEventsListener) {
        synchronized(mPluginEventListeners) {
            mPluginEventListeners.add(pluginEventListener)
        }
    }
    /**
     * Removes one occurrence; removing a listener that is not registered does nothing.
     */
    suspend fun removePluginEventsListener(pluginEventListener: PluginEventsListener) {
        synchronized(mPluginEventListeners) {
            mPluginEventListeners.remove(pluginEventListener)
        }
    }

    /**
     * Packages that must be installed for the SDK to work.
     */
    val dependentPackageNames: List<String>
        get() = DEPENDENCY_PACKAGES

    /**
     * Returns the cached user from the last login check or session start, or null before either
     * has succeeded and after a successful stop.
     */
    fun getUserInfo(correlationId: String): UserInfo? {
        return mUserInfo
    }


    /**
     * Builder class to instantiate the HECAppSDK.
     */
    public class Builder {
        /**
         * Every field stays null until its setter is called, and build() rejects any that remain
         * null.
         */
        private var mApplicationId: String? = null
        /**
         * Event name to callbacks, in the order they were registered; this map itself is handed to
         * the SDK.
         */
        private val mEventListeners: MutableMap<String, MutableList<SystemEventsListener>> = LinkedHashMap()

        private var clientId: String? = null
        private var redirectUrl: String? = null
        private var pluginId: String? = null
        private var location: String? = null

        /**
         * Sets the application ID.
         *
         * @param applicationId the application ID
         * @return this builder
         */

        fun withApplicationId(applicationId : String): Builder {
            mApplicationId = applicationId
            return this
        }

        fun witClientId(clientId: String):Builder{
            this.clientId = clientId
            return this
        }

        /**
         * Accepts null, which makes build() throw just as if the URL had never been set.
         */
        fun withRedirectUrl(redirectUrl: String?): Builder {
            this.redirectUrl = redirectUrl
            return this
        }

        /**
         * The plugin ID and location are always set together.
         */
        fun withPreinstalledPlugin(pluginId: String, location: String):Builder{
            this.pluginId = pluginId
            this.location = location
            return this
        }

        /**
         * An event can have several callbacks, called in registration order; adding the same
         * callback twice makes it run twice per event.
         */
        fun withSystemEventCallback(event:String, callback: SystemEventsListener):Builder{
            if (!mEventListeners.containsKey(event)) {
                mEventListeners[event] = ArrayList()
            }

            mEventListeners[event]!!.add(callback)
            return this
        }

        /**
         * Checks run in a fixed order, so with both the application ID and the client ID missing,
         * only "No application id provided" is reported.
         */
        fun build() : HECAppSDK {
            val applicationId = mApplicationId?:
            throw java.lang.IllegalArgumentException("No application id provided")

            val newClientId = clientId ?:
                    throw java.lang.IllegalArgumentException("No client id provided")

            val newRedirectUrl = redirectUrl?:
                throw java.lang.IllegalArgumentException("No redirect url provided")

            val newPluginId = pluginId ?:
                throw java.lang.IllegalArgumentException("No plugin id provided")

            val newLocation = location ?:
                throw java.lang.IllegalArgumentException("No location provided")

            // The event-listener map is passed without copying, so the SDK and this Builder share
            // it.
            return HECAppSDK(applicationId,mEventListeners, newClientId, newRedirectUrl, newPluginId,newLocation)
       }

    }
}
