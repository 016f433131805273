/*
 * Helpers that run a suspending action and turn its outcome into an APIResponse: a returned value
 * becomes Success and any thrown Exception becomes Error.
 */
package com.lenovo.hec.app.platform.impl

import com.lenovo.hec.app.platform.api.APIResponse
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * The action runs lazily, once for each collection, and the flow emits exactly one response.
 */
fun <T : Any> wrapToFlow(action: suspend () -> T): Flow<APIResponse<T>> = flow {
    emit(wrapToResponse(action))
}

suspend fun <T : Any> wrapToResponse(action: suspend () -> T): APIResponse<T> {
    return try {
        APIResponse.Success(action())
    } catch (e: Exception) {
        APIResponse.Error(e)
    }
}

fun <T : Any> wrapResponseWithCallbacks(
    action: suspend () -> T,
    onSuccess: suspend () -> Unit = {},
    onError: suspend () -> Unit = {}
): Flow<APIResponse<T>> = flow {
    // onSuccess runs inside the try, so if it throws, onError also runs and the response becomes
    // Error even though the action itself succeeded.
    val response = try {
        val result = action()
        onSuccess()
        APIResponse.Success(result)
    } catch (e: Exception) {
        onError()
        APIResponse.Error(e)
    }
    emit(response)
}
