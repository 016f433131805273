/*
 * Receives each formatted log record from HLog, with its level and tag.
 */
package com.lenovo.hecplatform.sdk.app.log

interface LogInterceptor {
    fun intercept(
        logType: HLog.LogType,
        tag: String,
        msg: String
    )
}
