package com.lenovo.screenshare_plugin_app

/**
 * 18000 ms, that is 18 seconds.
 */
private const val RECONNECTING_SCREEN_DURATION = 18000L
