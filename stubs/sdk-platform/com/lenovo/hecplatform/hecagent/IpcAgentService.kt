// Stand-in for the agent app com.lenovo.hecplatform.hecagent: its IpcAgentService, which the app SDK
// (IPCClient) binds by explicit component. The real agent signs the user in through the cloud and
// relays topics over MQTT; this one keeps the sign-in state and the group's devices in memory and
// loops published topics back to the subscribed receivers in this process. Plugins are listed from
// memory; starting one is reported with a PluginStartedEvent, and plugin commands are recorded.
package com.lenovo.hecplatform.hecagent

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.os.RemoteCallbackList
import com.lenovo.hecplatform.sdk.app.*
import com.lenovo.hecplatform.sdk.app.messages.*
import com.lenovo.hecplatform.sdk.app.types.DeviceDiscoveryResultV2
import com.lenovo.hecplatform.sdk.app.types.UserInfo
import com.lenovo.hecplatform.sdk.app.types.plugin.PluginCommand
import com.lenovo.hecplatform.sdk.app.types.plugin.PluginListEntry
import com.lenovo.hecplatform.sdk.app.types.plugin.PluginStartedEvent
import com.google.gson.Gson
import com.lenovo.hecplatform.sdk.app.types.eUserLoggedInState
import java.time.OffsetDateTime
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CopyOnWriteArraySet

class IpcAgentService : Service() {

    companion object {
        /** Signed-in user, null while signed out. */
        @Volatile
        var signedInUser: UserInfo? = null

        /** Devices of the user's group, as listDevicesInGroup returns them. */
        val devices = CopyOnWriteArrayList<DeviceDiscoveryResultV2>()

        /** Every message published through the agent, as topic to message. */
        val published = CopyOnWriteArrayList<Pair<String, String>>()

        /** Plugins installed with the agent, as getAvailablePlugins lists them. */
        val plugins = CopyOnWriteArrayList<PluginListEntry>()

        /** Every plugin command executed through the agent, as plugin id to command. */
        val commands = CopyOnWriteArrayList<Pair<String, PluginCommand>>()

        /** The id token of the stand-in's sign-in: header.payload.signature of an unsigned JWT. */
        const val LOCAL_ID_TOKEN = "eyJhbGciOiJub25lIn0.eyJzdWIiOiJsb2NhbC11c2VyIn0.none"
    }

    private val receivers = RemoteCallbackList<IMessageReceiverCallback>()
    private val topics = CopyOnWriteArraySet<String>()

    private val binder = object : IAgentService.Stub() {
        override fun registerMessageReceiver(callback: IMessageReceiverCallback) {
            receivers.register(callback)
        }

        override fun unregisterMessageReceiver(callback: IMessageReceiverCallback) {
            receivers.unregister(callback)
        }

        // The sign-in page answers at once with the app's redirect carrying an (unsigned) id token, so
        // the login flow completes without a cloud account.
        override fun getLoginUrl(request: GetLoginUrlRequest, callback: IGetLoginUrlCallback) =
            callback.onGetLoginUrlResponse(GetLoginUrlResponse(true, null, request.correlationId,
                request.redirectUrl + "?id_token=$LOCAL_ID_TOKEN"))

        override fun getUserLoggedInState(request: UserLoggedInStateRequest, callback: IUserLoggedInStateCallback) {
            val u = signedInUser
            callback.onUserLoggedInStateResponse(UserLoggedInStateResponse(true, null, request.correlationId,
                if (u != null) eUserLoggedInState.LoggedIn else eUserLoggedInState.LoggedOutNeverConnected, u))
        }

        override fun startUserSession(request: StartUserSessionRequest, callback: IStartUserSessionCallback) {
            val u = UserInfo("local-user", "user@localhost", "Local User", null)
            signedInUser = u
            callback.onStartUserSessionResponse(StartUserSessionResponse(true, null, request.correlationId, u))
        }

        override fun stopUserSession(request: StopUserSessionRequest, callback: IStopUserSessionCallback) {
            signedInUser = null
            callback.onStopUserSessionResponse(StopUserSessionResponse(true, null, request.correlationId,
                request.requestedRedirect ?: ""))
        }

        override fun stopUserSessionAndResetUDSURICache(request: StopUserSessionRequest, callback: IStopUserSessionCallback) =
            stopUserSession(request, callback)

        override fun listDevicesInGroup(request: ListDevicesInGroupRequest, callback: IListDevicesInGroupCallback) =
            callback.onListDevicesInGroupResponse(ListDevicesInGroupResponse(true, null, request.correlationId,
                devices.filter { !request.deviceFilter.onlineOnly || it.online == true }))

        override fun removeDeviceFromGroup(request: RemoveDeviceFromGroupRequest, callback: IRemoveDeviceFromGroupCallback) {
            devices.removeAll { it.deviceId == request.deviceId }
            callback.onRemoveDeviceFromGroupResponse(RemoveDeviceFromGroupResponse(true, null, request.correlationId))
            topographyUpdated()
        }

        override fun updateDeviceNickname(request: UpdateDeviceNicknameRequest, callback: IUpdateDeviceNicknameCallback) {
            devices.replaceAll { if (it.deviceId == request.deviceId) it.copy(deviceName = request.newDeviceName) else it }
            callback.onUpdateDeviceNicknameResponse(UpdateDeviceNicknameResponse(true, null, request.correlationId))
            topographyUpdated()
        }

        override fun addProvidedFunctionality(request: AddProvidedFunctionalityRequest, callback: IAddProvidedFunctionalityCallback) {
            devices.replaceAll { if (it.deviceId == request.deviceId) it.copy(providedFunctionality = request.providedFunctionality) else it }
            callback.onAddProvidedFunctionalityResponse(AddProvidedFunctionalityResponse(true, null, request.correlationId))
        }

        override fun refreshDeviceList(request: RefreshDeviceListRequest, callback: IRefreshDeviceListCallback) =
            callback.onRefreshDeviceListResponse(RefreshDeviceListResponse(true, null, request.correlationId))

        override fun publishMessage(request: PublishMessageRequest, callback: IPublishMessageCallback) {
            published.add(request.topic to request.message)
            callback.onPublishMessageResponse(PublishMessageResponse(true, null, request.correlationId))
            if (request.topic in topics) deliver(request.topic, request.message)
        }

        override fun subscribeToTopic(request: SubscribeToTopicRequest, callback: ISubscribeToTopicCallback) {
            topics.add(request.topic)
            callback.onSubscribeToTopicResponse(SubscribeToTopicResponse(true, null, request.correlationId))
        }

        override fun unsubscribeFromTopic(request: UnsubscribeFromTopicRequest, callback: IUnsubscribeFromTopicCallback) {
            topics.remove(request.topic)
            callback.onUnsubscribeFromTopicResponse(UnsubscribeFromTopicResponse(true, null, request.correlationId))
        }

        override fun getAvailablePlugins(request: GetAvailablePluginsRequest, callback: IGetAvailablePluginsCallback) =
            callback.onGetAvailablePluginsResponse(GetAvailablePluginsResponse(true, null, request.correlationId, plugins.toList()))

        override fun startPlugin(request: StartPluginRequest, callback: IStartPluginCallback) {
            callback.onStartPluginResponse(StartPluginResponse(true, request.pluginId, null, request.correlationId))
            notifyPlugin(NotifyEvent("PluginStartedEvent", OffsetDateTime.now(),
                Gson().toJson(PluginStartedEvent(request.correlationId, null, request.pluginId))))
        }

        override fun isHealthy(request: IsHealthyRequest, callback: IIsHealthyCallback) =
            callback.onIsHealthyResponse(IsHealthyResponse(true, null, request.correlationId))

        override fun executePluginCommand(request: ExecutePluginCommandRequest, callback: IExecutePluginCommandCallback) {
            commands.add(request.pluginId to request.pluginCommand)
            callback.onExecutePluginCommandResponse(ExecutePluginCommandResponse(true, null, request.correlationId))
        }

        override fun stopPlugin(request: StopPluginRequest, callback: IStopPluginCallback) =
            callback.onStopPluginResponse(StopPluginResponse(true, null, request.correlationId))

        override fun refreshFeatureCatalog(request: RefreshFeatureCatalogRequest, callback: IRefreshFeatureCatalogCallback) =
            callback.onRefreshFeatureCatalogResponse(RefreshFeatureCatalogResponse(true, null, request.correlationId))
    }

    /** Hands a topic message to every registered receiver, as the agent's MQTT relay does. */
    fun deliver(topic: String, message: String) = broadcast { it.handleTopic(topic, message) }

    /** Hands a plugin event to every registered receiver, as the agent relays its plugins' events. */
    fun notifyPlugin(event: NotifyEvent) = broadcast { it.notify(event) }

    /** Tells the receivers that the group's devices changed, as the agent does. */
    private fun topographyUpdated() =
        broadcast { it.handleEvent("Topography.Updated", SystemEventData(OffsetDateTime.now())) }

    private fun broadcast(call: (IMessageReceiverCallback) -> Unit) {
        val n = receivers.beginBroadcast()
        try {
            for (i in 0 until n) call(receivers.getBroadcastItem(i))
        } finally {
            receivers.finishBroadcast()
        }
    }

    override fun onBind(intent: Intent?): IBinder = binder
}
