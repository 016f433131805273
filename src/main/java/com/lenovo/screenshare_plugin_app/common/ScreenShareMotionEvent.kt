/*
 * Wraps an Android MotionEvent and copies its primary position and each pointer's id and position
 * into integers. initialize must be called once before x, y or pointerList are read. Until then
 * they read 0 and an empty list, and a second call appends duplicate pointers.
 */
package com.lenovo.screenshare_plugin_app.common

import android.graphics.Point
import android.view.MotionEvent

// prepares motion events for processing
class ScreenShareMotionEvent(private val motionEvent: MotionEvent) {

    private var primaryX = 0
    private var primaryY = 0
    private val mutablePointerList = mutableListOf<MotionPointer>()

    // convenience properties
    val pointerList: List<MotionPointer>
        get() = mutablePointerList
    val action: Int
        get() = motionEvent.action
    val x: Int
        get() = primaryX
    val y: Int
        get() = primaryY
    /**
     * Read live from pointer index 0 on every access, not copied by initialize.
     */
    val mainPointerId: Int
        get() = motionEvent.getPointerId(0)

    fun initialize() {
        primaryX = motionEvent.x.toInt()
        primaryY = motionEvent.y.toInt()

        for (i in 0 until motionEvent.pointerCount) {
            // toInt truncates toward zero, so a coordinate of 12.9 becomes 12.
            mutablePointerList.add(MotionPointer(motionEvent.getPointerId(i), Point(motionEvent.getX(i).toInt(), motionEvent.getY(i).toInt())))
        }
    }
}
