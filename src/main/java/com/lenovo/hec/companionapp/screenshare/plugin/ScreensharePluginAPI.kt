/*
 * Holds a fixed plugin identifier and the event name for a started screen share, plus a log tag.
 */
package com.lenovo.hec.companionapp.screenshare.plugin

class ScreensharePluginAPI {
    //constants
    companion object {
        const val PLUGIN_ID = "bbf24c9d-119b-4437-96a9-29e03964ac91"
        const val PLUGIN_EVENT_START_SCREEN_SHARE = "screenShareStarted"
    }
    val tag = "ScreensharePluginAPI"
}
