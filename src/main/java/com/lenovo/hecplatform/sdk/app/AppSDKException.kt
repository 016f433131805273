package com.lenovo.hecplatform.sdk.app

/**
 * Failure of an App SDK request, carrying the agent's error message.
 */
open class AppSDKException(message: String) : Exception(message)
