/*
 * Holds fixed string keys: a plugin identifier plus notify and command event names, kept as
 * companion constants that need no instance.
 */
package com.motorola.readyfor.plugin.appstreaming

class AppStreamingPluginAPI {
    val tag = "AppStreamingPluginAPI"

    companion object {
        const val PLUGIN_ID = "939ab148-db50-998a-7984-53a6f54dfb32"

        // Notify events
        const val notifyAppStreamStatus = "notifyAppStreamStatus"
        const val notifyAppStreamIncoming = "notifyAppStreamIncoming"
        const val notifyAppStreamStartedList = "notifyAppStreamStartedList"

        // Command events
        const val commandStartAppStream = "startAppStream"
        const val commandStopAppStream = "stopAppStream"
        const val commandResponseAppStreamIncoming = "responseAppStreamIncoming"
        const val commandGetAppStreamStartedList = "getAppStreamStartedList"
    }
}
