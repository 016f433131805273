/*
 * Receives each HLog line that gets emitted, with its level and tag.
 */
package com.lenovo.hecplatform.sdk.plugin.log

interface LogInterceptor {
    fun intercept(logType: HLog.LogType, tag: String, msg: String)
}
