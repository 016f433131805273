/*
 * Turns each callback-based request to an agent service into a suspend call that returns the
 * service's typed response. Every public method builds a one-shot Binder callback stub, passes it
 * with the request to the interface from getService(), and then suspends until the callback
 * resumes the continuation. Inside the callback, handleResponse runs first and
 * isCorrelationIDMatching second. A failed reply, or a reply carrying another request's
 * correlation id, fails the caller; only a successful, matching reply is returned. A
 * RemoteException thrown while issuing the request is rethrown as a plain Exception that names the
 * operation.
 */
package com.lenovo.hecplatform.sdk.plugin

import android.os.RemoteException

import com.lenovo.hecplatform.sdk.plugin.log.HLog
import com.lenovo.hecplatform.sdk.plugin.messages.AddTrustedPublicKeyPINRequest
import com.lenovo.hecplatform.sdk.plugin.messages.AddTrustedPublicKeyPINResponse
import com.lenovo.hecplatform.sdk.plugin.messages.GetDeviceIDRequest
import com.lenovo.hecplatform.sdk.plugin.messages.GetDeviceIDResponse
import com.lenovo.hecplatform.sdk.plugin.messages.GetDeviceNameRequest
import com.lenovo.hecplatform.sdk.plugin.messages.GetDeviceNameResponse
import com.lenovo.hecplatform.sdk.plugin.messages.GetPublicKeyPINRequest
import com.lenovo.hecplatform.sdk.plugin.messages.GetPublicKeyPINResponse
import com.lenovo.hecplatform.sdk.plugin.messages.GetX509CertificateRequest
import com.lenovo.hecplatform.sdk.plugin.messages.GetX509CertificateResponse
import com.lenovo.hecplatform.sdk.plugin.messages.InvalidatePublicKeyPINRequest
import com.lenovo.hecplatform.sdk.plugin.messages.InvalidatePublicKeyPINResponse
import com.lenovo.hecplatform.sdk.plugin.messages.ValidatePublicKeyPINRequest
import com.lenovo.hecplatform.sdk.plugin.messages.ValidatePublicKeyPINResponse
import com.lenovo.hecplatform.sdk.plugin.types.BaseRequest
import com.lenovo.hecplatform.sdk.plugin.types.BaseResponse

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

/**
 * Binds through PluginBaseClient to the agent package and service class given here. All seven
 * request methods share the connection returned by getService().
 */
class PluginIPCClient :
    PluginBaseClient(
        "com.lenovo.hecplatform.hecagent",
        "com.lenovo.hecplatform.hecagent.PluginIpcAgentService"
    ) {
    /**
     * Only logs the change. No method here caches the connection state, so each request reads
     * getService() again when it is issued.
     */
    override fun onServiceConnectionStateChanged(isServiceConnected: Boolean) {
        HLog.d("onServiceConnectionStateChanged()")
    }

    /**
     * Suspends until the service calls the callback back. No timeout is set here, so if no reply
     * ever arrives, the caller stays suspended.
     */
    suspend fun getX509Certificate(request: GetX509CertificateRequest): GetX509CertificateResponse? {
        return try {
            // suspendCoroutine runs this block on the calling thread and then suspends. The
            // continuation it hands over must be resumed exactly once, and the three branches in
            // the callback below share that single resume between them.
            suspendCoroutine { continuation: Continuation<GetX509CertificateResponse?> ->
                val callback =
                    object : IGetX509CertificateCallback.Stub() {
                        // Runs when the service replies; for a remote service this is on a Binder
                        // thread, not the caller's thread. Resuming from here hands the result
                        // back to the suspended coroutine.
                        override fun onGetX509CertificateCallback(response: GetX509CertificateResponse) {
                            // Must run before the correlation check. When success is false, it has
                            // already failed the continuation with the service's error message,
                            // and the check below then does not resume a second time.
                            val validResponse = handleResponse(continuation, response)
                            // For example, request id 7 and response id 9 with success true fail
                            // the call with "CorrelationId mismatch". With success false, only the
                            // error raised above reaches the caller.
                            val validCorrelation = isCorrelationIDMatching(continuation, request, response)
                            // Resumes normally only when neither helper resumed with an exception,
                            // which keeps it to one resume per reply.
                            if (validResponse.success && validCorrelation) {
                                continuation.resume(response)
                            }
                        }
                    }
                // When getService() returns null, the safe call skips the request and the
                // continuation is failed with a PluginSDKException instead.
                getService()?.getX509Certificate(request, callback)
                    ?: continuation.resumeWithException(PluginSDKException("Plugin IPC service is not connected"))
            }
        } catch (e: RemoteException) {
            // Only RemoteException is translated here. The cause is kept, so the original stack
            // trace survives inside the generic Exception.
            throw Exception("Request execution failed for X509 Certificate: ${e.message}", e)
        }

    }

    /**
     * Uses the same request, callback and resume flow as getX509Certificate, here for validating a
     * public key PIN. The response is returned unchanged.
     */
    suspend fun validatePublicKeyPIN(request: ValidatePublicKeyPINRequest): ValidatePublicKeyPINResponse? {
        return try {
            suspendCoroutine { continuation: Continuation<ValidatePublicKeyPINResponse?> ->
                val callback = object : IValidatePublicKeyPINCallback.Stub() {
                    override fun onValidatePublicKeyPINCallback(response: ValidatePublicKeyPINResponse) {
                        val validResponse = handleResponse(continuation, response)
                        val validCorrelation = isCorrelationIDMatching(continuation, request, response)
                        if (validResponse.success && validCorrelation) {
                            continuation.resume(response)
                        }
                    }
                }
                // Issuing the request can throw RemoteException synchronously. That exception
                // escapes suspendCoroutine and reaches the catch below.
                getService()?.validatePublicKeyPIN(request, callback)
                    ?: continuation.resumeWithException(PluginSDKException("Plugin IPC service is not connected"))
            }
        } catch (e: RemoteException) {
            throw Exception("Request execution failed for validate Public key PIN: ${e.message}", e)
        }
    }

    /**
     * Follows the same flow for invalidating a PIN. A service failure, a correlation mismatch or a
     * missing connection each ends as an exception; success ends as the response.
     */
    suspend fun invalidatePublicKeyPIN(request: InvalidatePublicKeyPINRequest): InvalidatePublicKeyPINResponse? {
        return try {
            suspendCoroutine { continuation: Continuation<InvalidatePublicKeyPINResponse?> ->
                val callback = object : IInvalidatePublicKeyPINCallback.Stub() {
                    override fun onInvalidatePublicKeyPINCallback(response: InvalidatePublicKeyPINResponse) {
                        val validResponse = handleResponse(continuation, response)
                        val validCorrelation = isCorrelationIDMatching(continuation, request, response)
                        if (validResponse.success && validCorrelation) {
                            continuation.resume(response)
                        }
                    }
                }
                getService()?.invalidatePublicKeyPIN(request, callback)
                    ?: continuation.resumeWithException(PluginSDKException("Plugin IPC service is not connected"))
            }
        } catch (e: RemoteException) {
            throw Exception("Request execution failed for Invalidate Public key PIN: ${e.message}", e)
        }
    }

    /**
     * Same flow for fetching a public key PIN. The callback method this interface defines is
     * onPublicKeyPINCallback.
     */
    suspend fun getPublicKeyPIN(request: GetPublicKeyPINRequest): GetPublicKeyPINResponse? {
        return try {
            suspendCoroutine { continuation: Continuation<GetPublicKeyPINResponse?> ->
                val callback =
                    object : IGetPublicKeyPINCallback.Stub() {
                        override fun onPublicKeyPINCallback(response: GetPublicKeyPINResponse) {
                            val validResponse = handleResponse(continuation, response)
                            val validCorrelation = isCorrelationIDMatching(continuation, request, response)
                            if (validResponse.success && validCorrelation) {
                                continuation.resume(response)
                            }
                        }
                    }
                getService()?.getPublicKeyPIN(request, callback)
                    ?: continuation.resumeWithException(PluginSDKException("Plugin IPC service is not connected"))
            }
        } catch (e: RemoteException) {
            throw Exception("Request execution failed for get Public key PIN: ${e.message}", e)
        }
    }

    /**
     * Same flow for adding a trusted PIN. The callback captures the request so that its
     * correlation id can be compared with the reply's.
     */
    suspend fun addTrustedPublicKeyPIN(request: AddTrustedPublicKeyPINRequest): AddTrustedPublicKeyPINResponse? {
        return try {
            suspendCoroutine { continuation: Continuation<AddTrustedPublicKeyPINResponse?> ->
                val callback =
                    object : IAddTrustedPublicKeyPINCallback.Stub() {
                        override fun onAddTrustedPublicKeyPINCallback(response: AddTrustedPublicKeyPINResponse) {
                            val validResponse = handleResponse(continuation, response)
                            val validCorrelation = isCorrelationIDMatching(continuation, request, response)
                            if (validResponse.success && validCorrelation) {
                                continuation.resume(response)
                            }
                        }
                    }
                getService()?.addTrustedPublicKeyPIN(request, callback)
                    ?: continuation.resumeWithException(PluginSDKException("Plugin IPC service is not connected"))
            }
        } catch (e: RemoteException) {
            throw Exception("Request execution failed for add trusted public key PIN: ${e.message}", e)
        }
    }

    /**
     * Same flow for the device id. The service method called is getDeviceID, and the callback
     * variable is typed explicitly as the Stub.
     */
    suspend fun getDeviceId(request: GetDeviceIDRequest): GetDeviceIDResponse? {
        return try {
            suspendCoroutine { continuation: Continuation<GetDeviceIDResponse?> ->
                val callback: IGetDeviceIDCallback.Stub =
                    object : IGetDeviceIDCallback.Stub() {
                        override fun onGetDeviceIDCallback(response: GetDeviceIDResponse) {
                            val validResponse = handleResponse(continuation, response)
                            val validCorrelation = isCorrelationIDMatching(continuation, request, response)
                            if (validResponse.success && validCorrelation) {
                                continuation.resume(response)
                            }
                        }
                    }
                getService()?.getDeviceID(request, callback)
                    ?: continuation.resumeWithException(PluginSDKException("Plugin IPC service is not connected"))
            }
        } catch (e: RemoteException) {
            throw Exception("Request execution failed for get device id: ${e.message}", e)
        }
    }

    /**
     * Same flow for the device name, ending like the others in the two shared helpers below.
     */
    suspend fun getDeviceName(request: GetDeviceNameRequest): GetDeviceNameResponse? {
        return try {
            suspendCoroutine { continuation: Continuation<GetDeviceNameResponse?> ->
                val callback: IGetDeviceNameCallback.Stub =
                    object : IGetDeviceNameCallback.Stub() {
                        override fun onGetDeviceNameCallback(response: GetDeviceNameResponse) {
                            val validResponse = handleResponse(continuation, response)
                            val validCorrelation = isCorrelationIDMatching(continuation, request, response)
                            if (validResponse.success && validCorrelation) {
                                continuation.resume(response)
                            }
                        }
                    }
                getService()?.getDeviceName(request, callback)
                    ?: continuation.resumeWithException(PluginSDKException("Plugin IPC service is not connected"))
            }
        } catch (e: RemoteException) {
            throw Exception("Request execution failed for get device name: ${e.message}", e)
        }
    }

    /**
     * Fails the continuation when the reply reports success false, using errorMessage, or an empty
     * string when that is null. It returns the same response so the caller can read success
     * afterwards. On success it does not resume.
     */
    private fun <T> handleResponse(
        continuation: Continuation<T?>,
        response: BaseResponse
    ): BaseResponse {
        if (!response.success) {
            continuation.resumeWithException(PluginSDKException(response.errorMessage ?: ""))
        }
        return response
    }

    /**
     * Guards against a callback carrying a different request's reply. It returns false, failing
     * the continuation with "CorrelationId mismatch" unless a failed response already did so.
     */
    private fun <T> isCorrelationIDMatching(continuation: Continuation<T?>, request: BaseRequest, response: BaseResponse): Boolean {
        // Kotlin's != on these values calls equals(), so two equal correlation ids held in
        // distinct objects still count as matching.
        if (request.correlationId != response.correlationId) {
            HLog.d("CorrelationId is not matching -request" + request.correlationId + " : response " + response.correlationId)
            // Skips the resume when success is false, because handleResponse has already resumed
            // this continuation with the service's error.
            if (response.success) {
                continuation.resumeWithException(
                    PluginSDKException(
                        "CorrelationId mismatch"
                    )
                )
            }
            // Returns false even in the failed-response case, where the continuation was not
            // resumed here. The caller's && then keeps it from resuming the continuation again.
            return false
        } else {
            return true
        }
    }
}
