package com.lenovo.screenshare_plugin_app.common

/**
 * One touch contact of a touch packet, as HeaderProtocol writes it: x, y, flags and pointer id.
 */
data class TouchContactDataProtocol(val id: Int, val x: Int, val y: Int, val flags: Int)
