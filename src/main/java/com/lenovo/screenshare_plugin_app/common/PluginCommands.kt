/*
 * Holds command names as compile-time string constants so every use shares one spelling.
 */
package com.lenovo.screenshare_plugin_app.common

object PluginCommands {
    const val ENABLE_AUDIO = "EnableAudio"
    const val DISABLE_AUDIO = "DisableAudio"
    const val SHOW_OSK = "ShowOSK"
    const val STOP_SCREEN_SHARE = "StopScreenShare"
}
