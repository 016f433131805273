/*
 * Wraps android.util.Log with tags derived from the calling class. The isLoggable switch is fixed
 * to false, which silences verbose, debug, warning and the Throwable form of info, while i(msg,
 * tag) and every error overload always write.
 */
package com.motorola.readyfor.plugin.filetransfer.log

import android.util.Log

object LogUtils {

    /* config */
    private const val isLoggable = false

    /* main */
    private fun getTag(): String = Thread.currentThread()
        .stackTrace[CLASS_STACK_ITEM]
        .className
        .let {
            // The tag is the simple class name from stack frame CLASS_STACK_ITEM, cut to
            // MAX_TAG_LENGTH and then prefixed, e.g. com.x.helpers.Utils becomes FTP:Utils.
            // Because the prefix is added after the cut, a tag can exceed 23 characters.
            val index = it.lastIndexOf('.') // package separator
            if (index > 0) {
                it.substring(index + 1)
            } else {
                it
            }.let { tag ->
                if (tag.length > MAX_TAG_LENGTH) {
                    tag.substring(0, MAX_TAG_LENGTH)
                } else {
                    tag
                }
            }
        }
        .let { tag -> "$PREFIX:$tag" }

    /* v - verbose */
    fun v(msg: String) {
        if (isLoggable) {
            Log.v(getTag(), msg)
        }
    }

    fun v(msg: String?, tr: Throwable?) {
        if (isLoggable) {
            Log.v(getTag(), msg, tr)
        }
    }

    /* d - debug */
    fun d(msg: String, tagV: String = getTag()) {
        // The default tag argument is evaluated before this check, so the stack walk runs even
        // when nothing is logged.
        if (isLoggable) {
            Log.d(tagV, msg)
        }
    }

    fun d(msg: String?, tr: Throwable?) {
        if (isLoggable) {
            Log.d(getTag(), msg, tr)
        }
    }

    /* i - info */
    fun i(msg: String, tagV: String = getTag()) {
        Log.i(tagV, msg)
    }

    fun i(msg: String?, tr: Throwable?) {
        if (isLoggable) {
            Log.i(getTag(), msg, tr)
        }
    }

    /* w - warning */
    fun w(msg: String) {
        if (isLoggable) {
            Log.w(getTag(), msg)
        }
    }

    fun w(msg: String?, tr: Throwable?) {
        if (isLoggable) {
            Log.w(getTag(), msg, tr)
        }
    }

    /* e - error */
    fun e(msg: String, tagV: String = getTag()) {
        Log.e(tagV, msg)
    }

    fun e(msg: String?, tr: Throwable?) {
        Log.e(getTag(), msg, tr)
    }

    fun e(msg: String, ex: Exception) {
        Log.e(getTag(), msg)
        // The message is always logged, but the exception is neither passed to Log nor printed
        // unless isLoggable is true.
        if (isLoggable) {
            ex.printStackTrace()
        }
    }
}
