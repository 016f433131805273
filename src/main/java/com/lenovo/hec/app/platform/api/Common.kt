/*
 * Transforms only the success values of a response flow and passes errors through untouched, so
 * one mapping step serves both cases.
 */
package com.lenovo.hec.app.platform.api

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

internal fun <T : Any, R : Any> Flow<APIResponse<T>>.mapResponse(transform: suspend (value: T) -> R): Flow<APIResponse<R>> =
    map { response ->
        when (response) {
            is APIResponse.Success -> APIResponse.Success(transform(response.value))
            is APIResponse.Error -> response
        }
    }
