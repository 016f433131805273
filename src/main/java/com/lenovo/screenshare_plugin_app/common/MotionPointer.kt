/*
 * Pairs a pointer id with its integer position for one touch contact.
 */
package com.lenovo.screenshare_plugin_app.common

import android.graphics.Point

class MotionPointer(val pointerId: Int, val point: Point) {

}
