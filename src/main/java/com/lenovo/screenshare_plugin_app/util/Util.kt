/*
 * Static helpers: one reads the current window size, and the other maps an integer verbosity code
 * to a java.util.logging Level.
 */
package com.lenovo.screenshare_plugin_app.util

import android.content.Context
import android.view.WindowManager

import com.lenovo.screenshare_plugin_app.types.Resolution

import java.util.logging.Level

class Util {

    companion object {
        fun getNativeResolution(context: Context): Resolution {
            // WindowManager.currentWindowMetrics needs API 30 or later. Its bounds are the whole
            // window in pixels, system bar areas included.
            val metrics = context.getSystemService(WindowManager::class.java).currentWindowMetrics
            val width = metrics.bounds.width()
            val height = metrics.bounds.height()
            return Resolution(width, height)
        }

        fun convertToAndroidLogLevel(logLevel: Int): Level {
            // Codes -1 to 1 give ALL, which turns on Logcat output in CustomLogger. All other
            // codes give WARNING.
            var level: Level = Level.WARNING
            when (logLevel) {
                -1, 0, 1 -> {
                    level = Level.ALL
                }

                2, 3, 4, 5 -> {
                    level = Level.WARNING
                }
            }
            return level
        }
    }
}
