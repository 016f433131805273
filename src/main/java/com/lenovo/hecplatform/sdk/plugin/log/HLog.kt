/*
 * Acts as the logging entry point: each level method builds a message, sends it to Android's Log
 * with a tag taken from the calling class, and hands the same text to every registered
 * LogInterceptor. Output is gated twice. getLogString returns nothing unless developer options are
 * on or isDebug is set. The v, d, i and w methods also need the unityLogging config file, while e
 * skips that check. init must run first; until then both flags are false and no interceptor is
 * registered, so every call produces nothing.
 */
package com.lenovo.hecplatform.sdk.plugin.log

import android.content.Context
import android.provider.Settings
import android.util.Log
import java.io.File
import java.io.IOException

object HLog {
    private const val PREFIX = "PluginSDK"
    private const val MAX_TAG_LENGTH = 23
    /**
     * Frame index counted from the top of the current stack, used only when no frame outside HLog
     * is found.
     */
    private const val CLASS_STACK_ITEM = 4
    private const val CONFIG_LOG_NAME = "unityLogging"
    private const val CONFIG_LOG_NAME_TEXT = "enabled"

    /**
     * Because this is false, debug messages are never appended, and a throwable adds only its
     * message, not a stack trace.
     */
    private val isDebug = false
    private var isDeveloperMode = false
    private var isLoggingByConfigFile = false
    private val interceptors = mutableListOf<LogInterceptor>()

    fun init(context: Context) {
        // Reads the system developer-options switch; 0, the default when it is unset, means off.
        isDeveloperMode = isDebug || 0 != Settings.Secure.getInt(
            context.contentResolver, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0
        )
        isLoggingByConfigFile = isDebug || checkIfConfigLogFile(context)
        // Each init call registers one more FileDumpInterceptor.
        interceptors.add(FileDumpInterceptor(context))
    }

    /**
     * Returns true only when a file named unityLogging exists in the external files directory and
     * its lowercased text starts with "enabled", so "Enabled\n" counts. An IOException while
     * reading leaves the result false.
     */
    private fun checkIfConfigLogFile(context: Context): Boolean {
        var isConfigFile = false
        try {
            val configDir = context.getExternalFilesDir(null)?.absolutePath +
                    File.separator +
                    CONFIG_LOG_NAME
            isConfigFile = File(configDir).run {
                if (exists()) {
                    readText().lowercase().startsWith(CONFIG_LOG_NAME_TEXT)
                } else {
                    false
                }
            }
        } catch (e: IOException) {
        }
        return isConfigFile
    }

    private val tag: String
        get() {
            val stackTraceElements = Thread.currentThread().stackTrace

            val hLogName = HLog::class.java.name
            // Skips the stack-walk frames up to the first HLog frame, then takes the first frame
            // outside HLog and its nested classes (names starting with "HLog$"), which is the code
            // that called the log method.
            val caller = stackTraceElements
                .dropWhile { it.className != hLogName }
                .firstOrNull { it.className != hLogName && !it.className.startsWith("$hLogName$") }
                ?: stackTraceElements[CLASS_STACK_ITEM]
            var className = caller.className
            val index = className.lastIndexOf('.')
            // For example, "com.example.ui.MainActivity" becomes "MainActivity" and the tag
            // becomes "PluginSDK:MainActivity".
            if (index > 0) {
                className = className.substring(index + 1)
            }

            // Only the class name is cut to 23 characters; the prefix is added afterwards.
            if (className.length > MAX_TAG_LENGTH) {
                className = className.substring(startIndex = 0, endIndex = MAX_TAG_LENGTH)
            }

            return "$PREFIX:$className"
        }

    fun v(msg: String?, tr: Throwable? = null) {
        v(msg, null, tr)
    }

    fun v(msg: String?, debugMsg: String? = null, tr: Throwable? = null) {
        if (isLoggingByConfigFile) {
            getLogString(msg, debugMsg, tr)?.apply {
                // Each read of tag walks the stack again, so the tag is computed twice per call.
                Log.v(tag, this)
                onDump(LogType.VERBOSE, tag, this)
            }
        }
    }

    fun d(msg: String?, tr: Throwable? = null) {
        d(msg, null, tr)
    }

    fun d(msg: String?, debugMsg: String? = null, tr: Throwable? = null) {
        if (isLoggingByConfigFile) {
            getLogString(msg, debugMsg, tr)?.apply {
                Log.d(tag, this)
                onDump(LogType.DEBUG, tag, this)
            }
        }
    }

    fun i(msg: String?, tr: Throwable? = null) {
        i(msg, null, tr)
    }

    fun i(msg: String?, debugMsg: String? = null, tr: Throwable? = null) {
        if (isLoggingByConfigFile) {
            getLogString(msg, debugMsg, tr)?.apply {
                Log.i(tag, this)
                onDump(LogType.INFO, tag, this)
            }
        }
    }

    fun w(msg: String?, tr: Throwable? = null) {
        w(msg, null, tr)
    }

    fun w(msg: String?, debugMsg: String? = null, tr: Throwable? = null) {
        if (isLoggingByConfigFile) {
            getLogString(msg, debugMsg, tr)?.apply {
                Log.w(tag, this)
                onDump(LogType.WARNING, tag, this)
            }
        }
    }

    fun e(msg: String?, tr: Throwable? = null) {
        e(msg, null, tr)
    }

    /**
     * Unlike the other levels, errors skip the config-file check and depend only on getLogString.
     */
    fun e(msg: String?, debugMsg: String? = null, tr: Throwable? = null) {
        getLogString(msg, debugMsg, tr)?.apply {
            Log.e(tag, this)
            onDump(LogType.ERROR, tag, this)
        }
    }

    private fun getLogString(msg: String?, msgSrcDebug: String?, throwable: Throwable?): String? {
        return if (isDebug || isDeveloperMode) {
            val msgDebug = if (isDebug) msgSrcDebug else null
            // The parts are joined with no separator, so "a" and "b" give "ab"; the result is null
            // when both are null.
            val message = when {
                msg == null && msgDebug == null -> null
                msg == null -> msgDebug
                msgDebug == null -> msg
                else -> msg + msgDebug
            }
            // Outside debug only the throwable's message is used: a message of "load" with a
            // throwable whose message is "timeout" gives "load\ntimeout".
            val exception = throwable?.run {
                if (isDebug) {
                    "${this.message}\n${Log.getStackTraceString(throwable)}"
                } else {
                    this.message
                }
            }
            when {
                message == null && exception == null -> null
                message == null -> exception
                exception == null -> message
                else -> message + "\n" + exception
            }
        } else {
            null
        }
    }

    private fun onDump(logType: LogType, tag: String, msg: String) {
        val interceptors = interceptors
        if (interceptors.isNotEmpty()) {
            // The lock is HLog itself, so interceptors handle one line at a time across threads,
            // and a slow interceptor delays every logging thread here.
            synchronized(this) {
                interceptors.forEach { interceptor ->
                    interceptor.intercept(logType = logType, tag = tag, msg = msg)
                }
            }
        }
    }

    /**
     * FileDumpInterceptor writes this single-letter code into each file line.
     */
    sealed class LogType(val type: String) {
        object VERBOSE : LogType("V")
        object DEBUG : LogType("D")
        object INFO : LogType("I")
        object WARNING : LogType("W")
        object ERROR : LogType("E")
    }
}
