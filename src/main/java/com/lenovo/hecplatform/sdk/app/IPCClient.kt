/*
 * Turns the agent service's callback-based calls into suspend functions. Each public request
 * method builds a one-off binder callback, passes it with the request to the service from
 * getService(), and suspends until that callback resumes the coroutine with the typed response or
 * an AppSDKException. Every callback runs the same two checks in order, handleResponse for the
 * success flag and then isCorrelationIDMatching for the echoed ID, and resumes normally only when
 * both pass. Some methods overwrite the request's correlation ID with a fresh random UUID, while
 * others keep the caller's value. A single receiver stub is registered when the connection comes
 * up and unregistered when it drops, and it forwards pushed topics, events and notifications to
 * the current MessageListener.
 */
package com.lenovo.hecplatform.sdk.app

import android.os.RemoteException
import com.lenovo.hecplatform.sdk.app.log.HLog
import com.lenovo.hecplatform.sdk.app.messages.AddProvidedFunctionalityRequest
import com.lenovo.hecplatform.sdk.app.messages.AddProvidedFunctionalityResponse
import com.lenovo.hecplatform.sdk.app.messages.ExecutePluginCommandRequest
import com.lenovo.hecplatform.sdk.app.messages.ExecutePluginCommandResponse
import com.lenovo.hecplatform.sdk.app.messages.GetAvailablePluginsRequest
import com.lenovo.hecplatform.sdk.app.messages.GetAvailablePluginsResponse
import com.lenovo.hecplatform.sdk.app.messages.GetLoginUrlRequest
import com.lenovo.hecplatform.sdk.app.messages.GetLoginUrlResponse
import com.lenovo.hecplatform.sdk.app.messages.IsHealthyRequest
import com.lenovo.hecplatform.sdk.app.messages.IsHealthyResponse
import com.lenovo.hecplatform.sdk.app.messages.ListDevicesInGroupRequest
import com.lenovo.hecplatform.sdk.app.messages.ListDevicesInGroupResponse
import com.lenovo.hecplatform.sdk.app.messages.NotifyEvent
import com.lenovo.hecplatform.sdk.app.messages.PublishMessageRequest
import com.lenovo.hecplatform.sdk.app.messages.PublishMessageResponse
import com.lenovo.hecplatform.sdk.app.messages.RefreshDeviceListRequest
import com.lenovo.hecplatform.sdk.app.messages.RefreshDeviceListResponse
import com.lenovo.hecplatform.sdk.app.messages.RefreshFeatureCatalogRequest
import com.lenovo.hecplatform.sdk.app.messages.RefreshFeatureCatalogResponse
import com.lenovo.hecplatform.sdk.app.messages.RemoveDeviceFromGroupRequest
import com.lenovo.hecplatform.sdk.app.messages.RemoveDeviceFromGroupResponse
import com.lenovo.hecplatform.sdk.app.messages.StartPluginRequest
import com.lenovo.hecplatform.sdk.app.messages.StartPluginResponse
import com.lenovo.hecplatform.sdk.app.messages.StartUserSessionRequest
import com.lenovo.hecplatform.sdk.app.messages.StartUserSessionResponse
import com.lenovo.hecplatform.sdk.app.messages.StopPluginRequest
import com.lenovo.hecplatform.sdk.app.messages.StopPluginResponse
import com.lenovo.hecplatform.sdk.app.messages.StopUserSessionRequest
import com.lenovo.hecplatform.sdk.app.messages.StopUserSessionResponse
import com.lenovo.hecplatform.sdk.app.messages.SubscribeToTopicRequest
import com.lenovo.hecplatform.sdk.app.messages.SubscribeToTopicResponse
import com.lenovo.hecplatform.sdk.app.messages.SystemEventData
import com.lenovo.hecplatform.sdk.app.messages.UnsubscribeFromTopicRequest
import com.lenovo.hecplatform.sdk.app.messages.UnsubscribeFromTopicResponse
import com.lenovo.hecplatform.sdk.app.messages.UpdateDeviceNicknameRequest
import com.lenovo.hecplatform.sdk.app.messages.UpdateDeviceNicknameResponse
import com.lenovo.hecplatform.sdk.app.messages.UserLoggedInStateRequest
import com.lenovo.hecplatform.sdk.app.messages.UserLoggedInStateResponse
import com.lenovo.hecplatform.sdk.app.types.BaseRequest
import com.lenovo.hecplatform.sdk.app.types.BaseResponse
import java.util.UUID
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

/**
 * Passes a fixed package name and service class name to BaseClient, which supplies getService()
 * and calls the connection-state hook below. Every request method here fails fast with "Agent
 * service is not connected" while getService() yields null.
 */
class IPCClient : BaseClient("com.lenovo.hecplatform.hecagent", "com.lenovo.hecplatform.hecagent.IpcAgentService") {
    /**
     * Read afresh on every pushed message, so setting, replacing or clearing it takes effect for
     * the next delivery. While it is null, pushed topics, events and notifications are dropped
     * without any error.
     */
    var mMessageListener: MessageListener? = null
    /**
     * Keeps the push receiver's registration in step with the binding. Registration happens on
     * each connect, so a reconnect registers the same stub again with the new service instance.
     */
    override fun onServiceConnectionStateChanged(isServiceConnected: Boolean) {
        HLog.d("Service connection state is Changed to $isServiceConnected")
        try {
            if (isServiceConnected) {
                // The same messageReceiverCallback instance is used for register and unregister,
                // so the service can match the two calls to one receiver.
                getService()?.registerMessageReceiver(messageReceiverCallback)
            } else {
                // On disconnect, getService() may already be null. The safe call then skips the
                // unregister entirely and nothing is thrown.
                getService()?.unregisterMessageReceiver(messageReceiverCallback)
            }
        } catch (e: Throwable) {
            HLog.e("Failed to communicate with agent, Agent connected status is: $isServiceConnected")
        }
    }

    /**
     * Sends the caller's correlation ID unchanged, so the response must echo exactly that value or
     * the call fails with "CorrelationId mismatch".
     */
    suspend fun getLoginUrl(request: GetLoginUrlRequest): GetLoginUrlResponse {
        try {
            HLog.d("Correlation ID for getLoginUrl ${request.correlationId}")
            // suspendCoroutine runs this block at once on the calling thread and then suspends.
            // The shown code sets no timeout, so the call stays suspended until the agent invokes
            // the callback.
            return suspendCoroutine { continuation ->
                val callback = object : IGetLoginUrlCallback.Stub() {
                    // Invoked by the agent through the binder, so the continuation is resumed on
                    // whatever thread delivers the callback, not on the caller's thread.
                    override fun onGetLoginUrlResponse(response: GetLoginUrlResponse) {
                        // Returns the same response object. If success is false, it has already
                        // failed the continuation with the agent's error message.
                        val updatedResp = handleResponse(continuation, request, response)
                        val isCorrelationIdMatching =
                            isCorrelationIDMatching(continuation, request, response)
                        // Both flags are needed because each helper resumes the continuation with
                        // an exception in its own failure case. A continuation may be resumed only
                        // once, so this branch must not run after either helper has done so.
                        if (updatedResp.success && isCorrelationIdMatching) {
                            // The cast cannot fail: updatedResp is the very response object the
                            // callback received, just typed as BaseResponse.
                            continuation.resume(updatedResp as GetLoginUrlResponse)
                        }

                    }
                }
                // When getService() yields null, the whole safe-call expression is null and the
                // Elvis branch fails the coroutine immediately. In that case no callback is ever
                // registered.
                getService()?.getLoginUrl(request, callback)
                    ?: continuation.resumeWithException(AppSDKException("Agent service is not connected"))
            }
        } catch (e: android.os.RemoteException) {
            throw Exception("Request execution failed: ${e.message}", e)
        }
    }

    /**
     * Replaces whatever correlation ID the caller set. The request object is mutated, so after the
     * call the caller can read the ID that was actually sent.
     */
    suspend fun getUserLoggedInState(request: UserLoggedInStateRequest): UserLoggedInStateResponse {
        try {
            // For example, if this assigns "…-a" and the agent answers success with "…-a", the
            // response is returned. If it answers success with any other ID, the caller gets
            // AppSDKException("CorrelationId mismatch").
            request.correlationId = generateUUIDForCorrelationId()
            HLog.d("Correlation ID for getUserLoggedInState ${request.correlationId}")
            return suspendCoroutine { continuation ->
                val callback = object : IUserLoggedInStateCallback.Stub() {
                    override fun onUserLoggedInStateResponse(response: UserLoggedInStateResponse) {
                        val updatedResp = handleResponse(continuation, request, response)
                        val isCorrelationIdMatching =
                            isCorrelationIDMatching(continuation, request, response)
                        if (updatedResp.success && isCorrelationIdMatching) {
                            continuation.resume(updatedResp as UserLoggedInStateResponse)
                        }

                    }
                }
                getService()?.getUserLoggedInState(request, callback)
                    ?: continuation.resumeWithException(AppSDKException("Agent service is not connected"))
            }
        } catch (e: android.os.RemoteException) {
            throw Exception("Request execution failed: ${e.message}", e)
        }
    }

    /**
     * Keeps the caller-supplied correlation ID, so matching depends on the caller having set one
     * the agent will echo.
     */
    suspend fun startUserSession(request: StartUserSessionRequest): StartUserSessionResponse {
        try {
            HLog.d("Correlation ID for startUserSession ${request.correlationId}")
            return suspendCoroutine { continuation ->
                val callback = object : IStartUserSessionCallback.Stub() {
                    override fun onStartUserSessionResponse(response: StartUserSessionResponse) {
                        val updatedResp = handleResponse(continuation, request, response)
                        // A success response carrying a different ID fails the call, even though
                        // the agent reported success.
                        val isCorrelationIdMatching = isCorrelationIDMatching(continuation, request, response)
                        if (updatedResp.success && isCorrelationIdMatching) {
                            continuation.resume(updatedResp as StartUserSessionResponse)
                        }

                    }
                }
                getService()?.startUserSession(request, callback)
                    ?: continuation.resumeWithException(AppSDKException("Agent service is not connected"))
            }
        } catch (e: android.os.RemoteException) {
            throw Exception("Request execution failed: ${e.message}", e)
        }
    }

    /**
     * Same flow as startUserSession: the caller's ID is sent as is, and a missing service fails
     * fast before any binder call.
     */
    suspend fun stopUserSession(request: StopUserSessionRequest): StopUserSessionResponse {
        try {
            HLog.d("Correlation ID for stopUserSession ${request.correlationId}")
            return suspendCoroutine { continuation ->
                val callback = object : IStopUserSessionCallback.Stub() {
                    override fun onStopUserSessionResponse(response: StopUserSessionResponse) {
                        val updatedResp = handleResponse(continuation, request, response)
                        val isCorrelationIdMatching = isCorrelationIDMatching(continuation, request, response)
                        if (updatedResp.success && isCorrelationIdMatching) {
                            continuation.resume(updatedResp as StopUserSessionResponse)
                        }

                    }
                }
                getService()?.stopUserSession(request, callback)
                    ?: continuation.resumeWithException(AppSDKException("Agent service is not connected"))
            }
        } catch (e: android.os.RemoteException) {
            throw Exception("Request execution failed: ${e.message}", e)
        }
    }

    /**
     * Uses the same IStopUserSessionCallback type and response as stopUserSession. The only
     * difference is which service method receives the request.
     */
    suspend fun stopUserSessionAndResetUDSURICache(request: StopUserSessionRequest): StopUserSessionResponse {
        try {
            HLog.d("Correlation ID for stopUserSessionAndResetUDSURICache ${request.correlationId}")
            return suspendCoroutine { continuation ->
                val callback = object : IStopUserSessionCallback.Stub() {
                    override fun onStopUserSessionResponse(response: StopUserSessionResponse) {
                        val updatedResp = handleResponse(continuation, request, response)
                        val isCorrelationIdMatching = isCorrelationIDMatching(continuation, request, response)
                        if (updatedResp.success && isCorrelationIdMatching) {
                            continuation.resume(updatedResp as StopUserSessionResponse)
                        }

                    }
                }
                // The callback is passed only to this service method, so its response cannot be
                // confused with a concurrent stopUserSession call even though both use the same
                // callback type.
                getService()?.stopUserSessionAndResetUDSURICache(request, callback)
                    ?: continuation.resumeWithException(AppSDKException("Agent service is not connected"))
            }
        } catch (e: android.os.RemoteException) {
            throw Exception("Request execution failed: ${e.message}", e)
        }
    }

    /**
     * Assigns a fresh UUID before logging, so the logged ID is the one the agent will see and must
     * echo.
     */
    suspend fun listDevicesInGroup(request: ListDevicesInGroupRequest): ListDevicesInGroupResponse {
        try {
            request.correlationId = generateUUIDForCorrelationId()
            HLog.d("Correlation ID for listDevicesInGroup ${request.correlationId}")
            return suspendCoroutine { continuation ->
                val callback = object : IListDevicesInGroupCallback.Stub() {
                    override fun onListDevicesInGroupResponse(response: ListDevicesInGroupResponse) {
                        val updatedResp = handleResponse(continuation, request, response)
                        val isCorrelationIdMatching = isCorrelationIDMatching(continuation, request, response)
                        if (updatedResp.success && isCorrelationIdMatching) {
                            continuation.resume(updatedResp as ListDevicesInGroupResponse)
                        }

                    }
                }
                getService()?.listDevicesInGroup(request, callback)
                    ?: continuation.resumeWithException(AppSDKException("Agent service is not connected"))
            }
        } catch (e: android.os.RemoteException) {
            throw Exception("Request execution failed: ${e.message}", e)
        }
    }

    /**
     * Like listDevicesInGroup, this overwrites the request's ID. Calling it twice with the same
     * request object sends two different IDs.
     */
    suspend fun removeDeviceFromGroup(request: RemoveDeviceFromGroupRequest): RemoveDeviceFromGroupResponse {
        try {
            request.correlationId = generateUUIDForCorrelationId()
            HLog.d("Correlation ID for removeDeviceFromGroup ${request.correlationId}")
            return suspendCoroutine { continuation ->
                val callback = object : IRemoveDeviceFromGroupCallback.Stub() {
                    override fun onRemoveDeviceFromGroupResponse(response: RemoveDeviceFromGroupResponse) {
                        val updatedResp = handleResponse(continuation, request, response)
                        val isCorrelationIdMatching = isCorrelationIDMatching(continuation, request, response)
                        if (updatedResp.success && isCorrelationIdMatching) {
                            continuation.resume(updatedResp as RemoveDeviceFromGroupResponse)
                        }

                    }
                }
                // The failure paths differ in what the caller sees: a null service gives
                // AppSDKException, while a binder RemoteException gives a plain Exception.
                getService()?.removeDeviceFromGroup(request, callback)
                    ?: continuation.resumeWithException(AppSDKException("Agent service is not connected"))
            }
        } catch (e: android.os.RemoteException) {
            throw Exception("Request execution failed: ${e.message}", e)
        }
    }

    /**
     * Neither sets nor logs a correlation ID, so the value already on the request is what the
     * response is checked against.
     */
    suspend fun updateDeviceNickname(request: UpdateDeviceNicknameRequest): UpdateDeviceNicknameResponse {
        try {
            return suspendCoroutine { continuation ->
                val callback = object : IUpdateDeviceNicknameCallback.Stub() {
                    override fun onUpdateDeviceNicknameResponse(response: UpdateDeviceNicknameResponse) {
                        // If the agent reports failure with a null errorMessage, the caller
                        // receives AppSDKException with an empty message.
                        val updatedResp = handleResponse(continuation, request, response)
                        val isCorrelationIdMatching = isCorrelationIDMatching(continuation, request, response)
                        if (updatedResp.success && isCorrelationIdMatching) {
                            continuation.resume(updatedResp as UpdateDeviceNicknameResponse)
                        }

                    }
                }
                getService()?.updateDeviceNickname(request, callback)
                    ?: continuation.resumeWithException(AppSDKException("Agent service is not connected"))
            }
        } catch (e: android.os.RemoteException) {
            throw Exception("Request execution failed: ${e.message}", e)
        }
    }

    /**
     * Keeps the caller's ID and logs nothing before sending. Matching behaves as in
     * updateDeviceNickname.
     */
    suspend fun addProvidedFunctionality(request: AddProvidedFunctionalityRequest): AddProvidedFunctionalityResponse {
        try {
            return suspendCoroutine { continuation ->
                val callback = object : IAddProvidedFunctionalityCallback.Stub() {
                    override fun onAddProvidedFunctionalityResponse(response: AddProvidedFunctionalityResponse) {
                        val updatedResp = handleResponse(continuation, request, response)
                        val isCorrelationIdMatching =
                            isCorrelationIDMatching(continuation, request, response)
                        if (updatedResp.success && isCorrelationIdMatching) {
                            continuation.resume(updatedResp as AddProvidedFunctionalityResponse)
                        }

                    }
                }
                getService()?.addProvidedFunctionality(request, callback)
                    ?: continuation.resumeWithException(AppSDKException("Agent service is not connected"))
            }
        } catch (e: android.os.RemoteException) {
            throw Exception("Request execution failed: ${e.message}", e)
        }
    }

    /**
     * Returns only after the agent's callback arrives, so callers that await it see the agent's
     * answer to the refresh request.
     */
    suspend fun refreshDeviceList(request: RefreshDeviceListRequest): RefreshDeviceListResponse {
        try {
            return suspendCoroutine { continuation ->
                val callback = object : IRefreshDeviceListCallback.Stub() {
                    override fun onRefreshDeviceListResponse(response: RefreshDeviceListResponse) {

                        // Runs before the ID check, so a failed response is reported by its error
                        // message even if its ID also differs.
                        val updatedResp = handleResponse(continuation, request, response)
                        val isCorrelationIdMatching =
                            isCorrelationIDMatching(continuation, request, response)
                        if (updatedResp.success && isCorrelationIdMatching) {
                            continuation.resume(updatedResp as RefreshDeviceListResponse)
                        }

                    }
                }
                getService()?.refreshDeviceList(request, callback)
                    ?: continuation.resumeWithException(AppSDKException("Agent service is not connected"))
            }
        } catch (e: android.os.RemoteException) {
            throw Exception("Request execution failed: ${e.message}", e)
        }
    }

    /**
     * Each publish gets its own random ID, so concurrent publishes can each be matched to their
     * own response.
     */
    suspend fun publishMessage(request: PublishMessageRequest): PublishMessageResponse {
        try {
            request.correlationId = generateUUIDForCorrelationId()
            HLog.d("Correlation ID for publishMessage ${request.correlationId}")
            return suspendCoroutine { continuation ->
                val callback = object : IPublishMessageCallback.Stub() {
                    override fun onPublishMessageResponse(response: PublishMessageResponse) {
                        val updatedResp = handleResponse(continuation, request, response)
                        val isCorrelationIdMatching =
                            isCorrelationIDMatching(continuation, request, response)
                        if (updatedResp.success && isCorrelationIdMatching) {
                            continuation.resume(updatedResp as PublishMessageResponse)
                        }

                    }
                }
                getService()?.publishMessage(request, callback)
                    ?: continuation.resumeWithException(AppSDKException("Agent service is not connected"))
            }
        } catch (e: android.os.RemoteException) {
            throw Exception("Request execution failed: ${e.message}", e)
        }
    }

    /**
     * Returns only the subscribe response. Any topic content the agent pushes later reaches
     * mMessageListener through messageReceiverCallback.handleTopic, not through this call.
     */
    suspend fun subscribeToTopic(request: SubscribeToTopicRequest): SubscribeToTopicResponse {
        try {
            // Overwrites any caller-supplied ID, as publishMessage does.
            request.correlationId = generateUUIDForCorrelationId()
            HLog.d("Correlation ID for subscribeToTopic ${request.correlationId}")
            return suspendCoroutine { continuation ->
                val callback = object : ISubscribeToTopicCallback.Stub() {
                    override fun onSubscribeToTopicResponse(response: SubscribeToTopicResponse) {
                        val updatedResp = handleResponse(continuation, request, response)
                        val isCorrelationIdMatching =
                            isCorrelationIDMatching(continuation, request, response)
                        if (updatedResp.success && isCorrelationIdMatching) {
                            continuation.resume(updatedResp as SubscribeToTopicResponse)
                        }

                    }
                }
                getService()?.subscribeToTopic(request, callback)
                    ?: continuation.resumeWithException(AppSDKException("Agent service is not connected"))
            }
        } catch (e: android.os.RemoteException) {
            throw Exception("Request execution failed: ${e.message}", e)
        }
    }

    /**
     * Mirrors subscribeToTopic: a fresh UUID is set, logged and then required back in the
     * response.
     */
    suspend fun unsubscribeFromTopic(request: UnsubscribeFromTopicRequest): UnsubscribeFromTopicResponse {
        try {
            request.correlationId = generateUUIDForCorrelationId()
            HLog.d("Correlation ID for unsubscribeFromTopic ${request.correlationId}")
            return suspendCoroutine { continuation ->
                val callback = object : IUnsubscribeFromTopicCallback.Stub() {
                    override fun onUnsubscribeFromTopicResponse(response: UnsubscribeFromTopicResponse) {
                        val updatedResp = handleResponse(continuation, request, response)
                        val isCorrelationIdMatching =
                            isCorrelationIDMatching(continuation, request, response)
                        if (updatedResp.success && isCorrelationIdMatching) {
                            continuation.resume(updatedResp as UnsubscribeFromTopicResponse)
                        }

                    }
                }
                getService()?.unsubscribeFromTopic(request, callback)
                    ?: continuation.resumeWithException(AppSDKException("Agent service is not connected"))
            }
        } catch (e: android.os.RemoteException) {
            throw Exception("Request execution failed: ${e.message}", e)
        }
    }

    /**
     * A fresh UUID is assigned and the call resolves only on a success response that echoes it.
     */
    suspend fun getAvailablePlugins(request: GetAvailablePluginsRequest): GetAvailablePluginsResponse {
        try {
            request.correlationId = generateUUIDForCorrelationId()
            HLog.d("Correlation ID for getAvailablePlugins ${request.correlationId}")
            return suspendCoroutine { continuation ->
                val callback = object : IGetAvailablePluginsCallback.Stub() {
                    override fun onGetAvailablePluginsResponse(response: GetAvailablePluginsResponse) {
                        val updatedResp = handleResponse(continuation, request, response)
                        val isCorrelationIdMatching =
                            isCorrelationIDMatching(continuation, request, response)
                        if (updatedResp.success && isCorrelationIdMatching) {
                            continuation.resume(updatedResp as GetAvailablePluginsResponse)
                        }

                    }
                }
                getService()?.getAvailablePlugins(request, callback)
                    ?: continuation.resumeWithException(AppSDKException("Agent service is not connected"))
            }
        } catch (e: android.os.RemoteException) {
            throw Exception("Request execution failed: ${e.message}", e)
        }
    }

    /**
     * Keeps the caller's correlation ID, unlike executePluginCommand, which generates one.
     */
    suspend fun startPlugin(request: StartPluginRequest): StartPluginResponse {
        try {
            HLog.d("Correlation ID for startPlugin ${request.correlationId}")
            return suspendCoroutine { continuation ->
                val callback = object : IStartPluginCallback.Stub() {
                    override fun onStartPluginResponse(response: StartPluginResponse) {
                        val updatedResp = handleResponse(continuation, request, response)
                        val isCorrelationIdMatching =
                            isCorrelationIDMatching(continuation, request, response)
                        if (updatedResp.success && isCorrelationIdMatching) {
                            continuation.resume(updatedResp as StartPluginResponse)
                        }

                    }
                }
                getService()?.startPlugin(request, callback)
                    ?: continuation.resumeWithException(AppSDKException("Agent service is not connected"))
            }
        } catch (e: android.os.RemoteException) {
            throw Exception("Request execution failed: ${e.message}", e)
        }
    }

    /**
     * With no connected service this throws AppSDKException instead of returning an
     * IsHealthyResponse. Callers probing health must handle that exception as well as the
     * response.
     */
    suspend fun isHealthy(request: IsHealthyRequest): IsHealthyResponse {
        try {
            // No ID is assigned here, so the check compares the response's ID with whatever the
            // caller left on the request.
            return suspendCoroutine { continuation ->
                val callback = object : IIsHealthyCallback.Stub() {
                    override fun onIsHealthyResponse(response: IsHealthyResponse) {
                        val updatedResp = handleResponse(continuation, request, response)
                        val isCorrelationIdMatching =
                            isCorrelationIDMatching(continuation, request, response)
                        if (updatedResp.success && isCorrelationIdMatching) {
                            continuation.resume(updatedResp as IsHealthyResponse)
                        }

                    }
                }
                getService()?.isHealthy(request, callback)
                    ?: continuation.resumeWithException(AppSDKException("Agent service is not connected"))
            }
        } catch (e: android.os.RemoteException) {
            throw Exception("Request execution failed: ${e.message}", e)
        }
    }

    /**
     * Assigns a new UUID on every call, so a retried command is sent with a different ID from the
     * earlier attempt.
     */
    suspend fun executePluginCommand(request: ExecutePluginCommandRequest): ExecutePluginCommandResponse {
        try {
            request.correlationId = generateUUIDForCorrelationId()
            HLog.d("Correlation ID for executePluginCommand ${request.correlationId}")
            return suspendCoroutine { continuation ->
                val callback = object : IExecutePluginCommandCallback.Stub() {
                    override fun onExecutePluginCommandResponse(response: ExecutePluginCommandResponse) {
                        val updatedResp = handleResponse(continuation, request, response)
                        val isCorrelationIdMatching =
                            isCorrelationIDMatching(continuation, request, response)
                        if (updatedResp.success && isCorrelationIdMatching) {
                            continuation.resume(updatedResp as ExecutePluginCommandResponse)
                        }

                    }
                }
                getService()?.executePluginCommand(request, callback)
                    ?: continuation.resumeWithException(AppSDKException("Agent service is not connected"))
            }
        } catch (e: android.os.RemoteException) {
            throw Exception("Request execution failed: ${e.message}", e)
        }
    }

    /**
     * Keeps the caller's correlation ID and logs it before sending.
     */
    suspend fun stopPlugin(request: StopPluginRequest): StopPluginResponse {
        try {
            HLog.d("Correlation ID for stopPlugin ${request.correlationId}")
            return suspendCoroutine { continuation ->
                val callback = object : IStopPluginCallback.Stub() {
                    override fun onStopPluginResponse(response: StopPluginResponse) {
                        val updatedResp = handleResponse(continuation, request, response)
                        val isCorrelationIdMatching =
                            isCorrelationIDMatching(continuation, request, response)
                        if (updatedResp.success && isCorrelationIdMatching) {
                            continuation.resume(updatedResp as StopPluginResponse)
                        }

                    }
                }
                getService()?.stopPlugin(request, callback)
                    ?: continuation.resumeWithException(AppSDKException("Agent service is not connected"))
            }
        } catch (e: android.os.RemoteException) {
            throw Exception("Request execution failed: ${e.message}", e)
        }
    }

    /**
     * Keeps the caller's ID. This is the only method whose catch names the imported
     * RemoteException directly and whose wrapped message names the operation.
     */
    suspend fun refreshFeatureCatalog(request: RefreshFeatureCatalogRequest): RefreshFeatureCatalogResponse {
        try {
            HLog.d("Correlation ID for refreshFeatureCatalog ${request.correlationId}")
            return suspendCoroutine { continuation ->
                val callback = object : IRefreshFeatureCatalogCallback.Stub() {
                    override fun onRefreshFeatureCatalogResponse(response: RefreshFeatureCatalogResponse) {
                        val updatedResp = handleResponse(continuation, request, response)
                        val isCorrelationIdMatching =
                            isCorrelationIDMatching(continuation, request, response)
                        if (updatedResp.success && isCorrelationIdMatching) {
                            continuation.resume(updatedResp as RefreshFeatureCatalogResponse)
                        }

                    }
                }
                getService()?.refreshFeatureCatalog(request, callback)
                    ?: continuation.resumeWithException(AppSDKException("Agent service is not connected"))
            }
        } catch (e: RemoteException) {
            // The original RemoteException is kept as the cause, so the binder failure details
            // remain available to the caller.
            throw Exception("Request execution failed for refreshFeatureCatalog: ${e.message}", e)
        }
    }

    /**
     * Returns a random type-4 UUID in its standard 36-character text form, giving IDs that are
     * effectively unique per call.
     */
    private fun generateUUIDForCorrelationId(): String {
        return UUID.randomUUID().toString()
    }

    // Helper function to check if the response is successful or not
    private fun <T> handleResponse(
        continuation: Continuation<T>,
        request: BaseRequest,
        response: BaseResponse
    ): BaseResponse {
        // On a failed response, this fails the continuation with the agent's errorMessage. A null
        // message becomes an empty string.
        if (!response.success) {
            continuation.resumeWithException(AppSDKException(response.errorMessage ?: ""))
        }

        // Returns the response even after failing the continuation. The caller must therefore gate
        // its resume on success, as every callback here does.
        return response
    }

    /**
     * For a successful response, returns false and fails the continuation when the IDs differ, so
     * the caller must not resume on a false result.
     */
    private fun <T> isCorrelationIDMatching(
        continuation: Continuation<T>,
        request: BaseRequest,
        response: BaseResponse
    ): Boolean {
        // For example, a failed response returns true here and raises nothing, because
        // handleResponse has already reported it. A success with a matching ID also returns true,
        // while a success with a different ID returns false.
        var isCorrelationIDMatching = true
        // The comparison is exact, so IDs differing only in letter case still count as a mismatch.
        if(response.success && !request.correlationId.equals(response.correlationId)){
            // Logs both IDs before failing, so the mismatched pair is visible in the log.
            HLog.d("CorrelationId is not matching -request"+request.correlationId + " : response "+response.correlationId)
            // This is the only path where a success response is turned into an exception.
            continuation.resumeWithException(AppSDKException("CorrelationId mismatch"))
            isCorrelationIDMatching = false
        }
        return isCorrelationIDMatching
    }

    /**
     * One stub instance serves the whole client for both register and unregister. Its methods run
     * on binder threads and only forward to the listener.
     */
    private val messageReceiverCallback = object : IMessageReceiverCallback.Stub() {
        override fun handleTopic(topic: String, content: String) {
            // The listener is read at delivery time, and the content is passed through unchanged.
            mMessageListener?.onTopicReceived(topic, content)
        }
        override fun handleEvent(systemEvent: String,
                                 systemEventData: SystemEventData) {
            // The event name and its data are forwarded as received, with no filtering by event
            // type.
            mMessageListener?.onEventReceived(systemEvent, systemEventData)
        }
        override fun notify(event: NotifyEvent) {
            // Plugin notifications reach a separate listener method, so implementations can tell
            // them apart from topics and system events.
            mMessageListener?.onPluginNotificationReceived(event)
        }
    }

    /**
     * Callbacks come from the agent, so implementations should expect to run off the main thread.
     * Parameters carry the non-null values the receiver passes.
     */
    interface MessageListener {
        /**
         * Receives each pushed topic with its raw string content, exactly as the agent sent it.
         */
        fun onTopicReceived(topic: String, content: String)
        /**
         * Receives each system event name together with its SystemEventData payload.
         */
        fun onEventReceived(systemEvent: String,
                            systemEventData: SystemEventData)
        /**
         * Receives each plugin NotifyEvent the agent pushes while the receiver is registered.
         */
        fun onPluginNotificationReceived(event: NotifyEvent)
    }
}
