/*
 * Sends each message to Android's Log and to registered interceptors; init adds one
 * FileDumpInterceptor. Until init runs, developer mode and config-file logging are both false, so
 * no level outputs anything. Verbose through warning also need the "unityLogging" config file,
 * while error needs only developer mode. With isDebug false, debug text and stack traces never
 * reach a message.
 */
package com.lenovo.hecplatform.sdk.app.log

import android.content.Context
import android.provider.Settings
import android.util.Log
import java.io.File
import java.io.IOException

object HLog {
    private const val PREFIX = "AppSDK"
    private const val CONFIG_LOG_NAME = "unityLogging"
    private const val CONFIG_LOG_NAME_TEXT = "enabled"
    private const val MAX_TAG_LENGTH = 23
    private const val CLASS_STACK_ITEM = 4

    @Suppress("ConstantConditionIf")
    private val isDebug = false
    private var isDeveloperMode = false
    private var isLoggingByConfigFile = false

    private val interceptors: MutableList<LogInterceptor> = mutableListOf()

    private val tag: String
        get() {
            // The caller's frame is the first one past HLog's own frames; frame index 4 is used
            // only when none is found.
            val stackTrace = Thread.currentThread().stackTrace
            val hLogName = HLog::class.java.name
            var tag = (stackTrace
                .dropWhile { it.className != hLogName }
                .firstOrNull { it.className != hLogName && !it.className.startsWith("$hLogName$") }
                ?: stackTrace[CLASS_STACK_ITEM]).className
            // Strips the package and cuts the simple name to 23 characters before adding the
            // prefix, so com.example.ui.MainActivity becomes AppSDK:MainActivity. The stack is
            // walked on every read, and each emitted record reads it twice.
            val index = tag.lastIndexOf('.')
            if (index > 0) tag = tag.substring(index + 1)
            if (tag.length > MAX_TAG_LENGTH) tag = tag.substring(0, MAX_TAG_LENGTH)
            return "$PREFIX:$tag"
        }

    /**
     * Developer mode follows the developer-options setting and is off when that setting is absent.
     * Each call adds another FileDumpInterceptor, so calling init twice writes every record to the
     * files twice.
     */
    fun init(context: Context) {
        isDeveloperMode = isDebug || Settings.Secure.getInt(
            context.contentResolver,
            Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0
        ) != 0
        isLoggingByConfigFile = isDebug || checkIfConfigLogFile(context)
        interceptors.add(FileDumpInterceptor(context))
    }

    private fun checkIfConfigLogFile(context: Context): Boolean {
        return try {
            val configLoggingFileName =
                context.getExternalFilesDir(null)?.absolutePath + File.separator + CONFIG_LOG_NAME
            val configLogFile = File(configLoggingFileName)
            if (configLogFile.exists()) {
                // Lowercasing lets text that begins with "Enabled" in any case turn logging on; a
                // missing file or a read error leaves it off.
                val configText = configLogFile.readText().lowercase()
                configText.startsWith(CONFIG_LOG_NAME_TEXT)
            } else {
                false
            }
        } catch (e: IOException) {
            Log.e(tag, "Exception checking log config file: $e")
            false
        }
    }

    fun v(msg: String?, tr: Throwable? = null) = v(msg, null, tr)

    /**
     * Like the other levels, the short overload passes a null debugMsg, and nothing is logged when
     * getLogString returns null.
     */
    fun v(msg: String?, debugMsg: String? = null, tr: Throwable? = null) {
        if (isLoggingByConfigFile) {
            getLogString(msg, debugMsg, tr)?.let {
                Log.v(tag, it)
                onDump(LogType.VERBOSE, tag, it)
            }
        }
    }

    fun d(msg: String?, tr: Throwable? = null) = d(msg, null, tr)

    fun d(msg: String?, debugMsg: String? = null, tr: Throwable? = null) {
        if (isLoggingByConfigFile) {
            getLogString(msg, debugMsg, tr)?.let {
                Log.d(tag, it)
                onDump(LogType.DEBUG, tag, it)
            }
        }
    }

    fun i(msg: String?, tr: Throwable? = null) = i(msg, null, tr)

    fun i(msg: String?, debugMsg: String? = null, tr: Throwable? = null) {
        if (isLoggingByConfigFile) {
            getLogString(msg, debugMsg, tr)?.let {
                Log.i(tag, it)
                onDump(LogType.INFO, tag, it)
            }
        }
    }

    fun w(msg: String?, tr: Throwable? = null) = w(msg, null, tr)

    fun w(msg: String?, debugMsg: String? = null, tr: Throwable? = null) {
        if (isLoggingByConfigFile) {
            getLogString(msg, debugMsg, tr)?.let {
                Log.w(tag, it)
                onDump(LogType.WARNING, tag, it)
            }
        }
    }

    fun e(msg: String?, tr: Throwable? = null) = e(msg, null, tr)

    /**
     * Errors skip the config-file check that the other levels apply.
     */
    fun e(msg: String?, debugMsg: String? = null, tr: Throwable? = null) {
        getLogString(msg, debugMsg, tr)?.let {
            Log.e(tag, it)
            onDump(LogType.ERROR, tag, it)
        }
    }

    /**
     * Joins msg and debug text with no separator, then adds the throwable on a new line. With
     * isDebug false, msg "Load failed" and an exception whose message is "timeout" give "Load
     * failed\ntimeout", and debugMsg is dropped. Returns null when every part is null.
     */
    private fun getLogString(msg: String?, msgSrcDebug: String?, throwable: Throwable?): String? {
        if (isDebug || isDeveloperMode) {
            val msgDebug = if (isDebug) {
                msgSrcDebug
            } else {
                null
            }
            val messageCombined = when {
                msg == null && msgDebug == null -> null
                msg == null -> msgDebug
                msgDebug == null -> msg
                else -> "$msg$msgDebug"
            }
            val throwableString = if (throwable == null) {
                null
            } else if (isDebug) {
                throwable.message + "\n" + Log.getStackTraceString(throwable)
            } else {
                throwable.message
            }
            return if (messageCombined == null && throwableString == null) {
                null
            } else if (messageCombined == null) {
                throwableString
            } else if (throwableString == null) {
                messageCombined
            } else {
                "${messageCombined}\n$throwableString"
            }
        }
        return null
    }

    private fun onDump(logType: LogType, tag: String, msg: String) {
        if (interceptors.isNotEmpty()) {
            // Locking on HLog runs interceptors one record at a time across threads, so
            // FileDumpInterceptor's rotate and append steps do not interleave.
            synchronized(this) {
                for (interceptor in interceptors) {
                    interceptor.intercept(logType, tag, msg)
                }
            }
        }
    }

    /**
     * The type letter becomes the level column in each file line.
     */
    sealed class LogType(val type: String) {
        object ERROR : LogType("E")
        object DEBUG : LogType("D")
        object WARNING : LogType("W")
        object INFO : LogType("I")
        object VERBOSE : LogType("V")
    }
}
