/*
 * A logging facade that writes each message to a java.util.logging logger and, for some
 * priorities, also to Logcat. Messages are escaped first, so control characters, ampersands and
 * angle brackets appear as text. Each public method returns the result of the last Logcat write,
 * or 0 when nothing reached Logcat. setLogLevel controls both outputs: it sets the Java logger's
 * threshold, and it turns on Logcat output for verbose through warn only at Level.ALL. Error
 * messages always reach Logcat.
 */
package com.lenovo.screenshare_plugin_app.util

import android.text.TextUtils
import android.util.Log

import java.util.logging.Level
import java.util.logging.Logger

object CustomLogger {
    /**
     * True only after setLogLevel(Level.ALL). It gates Logcat output for verbose, debug, info and
     * warn.
     */
    private var debugLog = false
    private var logger: Logger = Logger.getLogger("Log")

    init {
        // Parent handlers are off, so records do not also reach the root logger's handlers, and
        // only SEVERE records pass until setLogLevel is called.
        logger.useParentHandlers = false
        logger.level = Level.SEVERE
    }

    fun setLogLevel(logLevel: Level) {
        logger.level = logLevel
        debugLog = logLevel == Level.ALL
    }

    fun v(tag: String, msg: String): Int {
        val TAG = String.format("%s", format(tag))
        return println(Log.VERBOSE, TAG, msg, debugLog)
    }

    fun d(tag: String, msg: String): Int {
        val TAG = String.format("%s", format(tag))
        return println(Log.DEBUG, TAG, msg, debugLog)
    }

    fun i(tag: String, msg: String): Int {
        val TAG = String.format("%s", format(tag))
        return println(Log.INFO, TAG, msg, debugLog)
    }

    fun w(tag: String, msg: String): Int {
        val TAG = String.format("%s", format(tag))
        return println(Log.WARN, TAG, msg, debugLog)
    }

    fun e(tag: String, msg: String): Int {
        val TAG = String.format("%s", format(tag))
        return println(Log.ERROR, TAG, msg, debugLog)
    }

    /**
     * Splits the escaped message on line breaks and logs each piece separately, sending an empty
     * piece as a single space.
     */
    private fun println(priority: Int, tag: String, msg: String, printToLogcat: Boolean): Int {
        var r = 0
        val formattedTag = String.format("%s", tag)
        val formattedMsg = format(msg)
        // An empty message logs nothing and returns 0.
        if (TextUtils.isEmpty(formattedMsg)) return r
        val messages =
            formattedMsg.split("\n".toRegex()).dropLastWhile { it.isEmpty() }
                .toTypedArray()
        for (message in messages) {
            var formattedMessage = message
            if (TextUtils.isEmpty(formattedMessage)) formattedMessage = " "
            r = getRetVal(priority, printToLogcat, formattedTag, formattedMessage, r)
        }
        return r
    }

    private fun getRetVal(
        priority: Int,
        printToLogcat: Boolean,
        formattedTag: String,
        formattedMsg: String,
        lastRetVal: Int
    ): Int {
        // Starts from the previous piece's result, so a piece that skips Logcat keeps the earlier
        // return value.
        var retVal = lastRetVal
        val output = String.format("%s", "$formattedTag: $formattedMsg")
        when (priority) {
            Log.VERBOSE -> {
                if (printToLogcat) retVal = Log.v(formattedTag, formattedMsg)
                // A Level.ALL record passes only when the logger's threshold is also ALL.
                logger.log(Level.ALL, output)
            }

            Log.DEBUG -> {
                if (printToLogcat) retVal = Log.d(formattedTag, formattedMsg)
                logger.log(Level.FINE, output)
            }

            Log.INFO -> {
                if (printToLogcat) retVal = Log.i(formattedTag, formattedMsg)
                logger.log(Level.INFO, output)
            }

            Log.WARN -> {
                if (printToLogcat) retVal = Log.w(formattedTag, formattedMsg)
                logger.log(Level.WARNING, output)
            }

            Log.ERROR -> {
                // Error and assert write to Logcat even when debugLog is false.
                retVal = Log.e(formattedTag, formattedMsg)
                logger.log(Level.SEVERE, output)
            }

            Log.ASSERT -> {
                retVal = Log.wtf(formattedTag, formattedMsg)
                logger.log(Level.SEVERE, output)
            }

            else -> {
                if (printToLogcat) retVal = Log.i(formattedTag, formattedMsg)
                logger.log(Level.INFO, output)
            }
        }
        return retVal
    }

    private fun format(message: String): String {
        // Example: "a<b" becomes "a&lt;b". A newline becomes two backslashes followed by n, so
        // each message stays on one line.
        return message.replace("\n", "\\\\n")
            .replace("\b", "\\\\b")
            .replace("\r", "\\\\r")
            .replace("\u000c", "\\\\u000c")
            .replace("\t", "\\\\t")
            .replace("&", "&amp;")
            .replace("<", "&lt;")
            .replace(">", "&gt;")
    }
}
