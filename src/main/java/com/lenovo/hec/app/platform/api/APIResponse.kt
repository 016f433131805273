/*
 * Wraps an API result as either a success value or the exception that caused failure.
 */
package com.lenovo.hec.app.platform.api

sealed class APIResponse<out T : Any> {
    data class Success<T : Any>(val value: T) : APIResponse<T>()
    data class Error(val cause: Exception) : APIResponse<Nothing>()
}
