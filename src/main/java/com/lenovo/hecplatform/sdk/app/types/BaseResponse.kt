/*
 * Fields each response subclass supplies: success flag, optional error text and correlation id.
 */
package com.lenovo.hecplatform.sdk.app.types

abstract class BaseResponse {
    abstract val success: Boolean
    abstract val errorMessage: String?
    abstract val correlationId: String
}
