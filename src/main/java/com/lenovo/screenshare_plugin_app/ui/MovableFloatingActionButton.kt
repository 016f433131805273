/*
 * A floating action button that follows the user's finger around its parent, either freely or only
 * horizontally, and still counts a click when the finger lifts close to where it went down. The
 * view registers itself as its own touch listener, so onTouch handles each gesture. ACTION_DOWN
 * records where the button was grabbed. ACTION_MOVE moves the button and keeps it inside the
 * parent. ACTION_UP compares the lift point with the press point to decide between a click and a
 * drag.
 */
package com.lenovo.screenshare_plugin_app.ui

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import com.google.android.material.floatingactionbutton.FloatingActionButton

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class MovableFloatingActionButton: FloatingActionButton, View.OnTouchListener {
    /**
     * When true, drags move only along X. downRawY and dY keep the values they last held, and the
     * click test ignores vertical travel.
     */
    private var lockYAxis = false
    /**
     * When positive, this value replaces the parent's height as the vertical limit for dragging;
     * zero means the parent's own height is used.
     */
    private var parentHeightLimitation: Int = 0
    /**
     * Offset from the finger's raw screen position to the view's left or top edge, taken on press
     * so the button keeps its grab point while it moves.
     */
    private var dX = 0f
    private var dY = 0f
    /**
     * Screen position of the press, compared with the release position to tell a click from a
     * drag.
     */
    private var downRawX = 0f
    private var downRawY = 0f

    companion object {
        private const val CLICK_DRAG_TOLERANCE =
            10f // A release closer than this to the press point still counts as a click rather than a drag.
    }

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    /**
     * Every constructor calls this, so dragging works whether the button is built in code or
     * inflated from XML.
     */
    private fun init() {
        setOnTouchListener(this)
    }

    fun setLockYAxis(lockYAxis: Boolean) {
        this.lockYAxis = lockYAxis
    }

    override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
        // Down, move and up return true, so the view's own onTouchEvent never runs for them and
        // clicks come only from the performClick calls below.
        var isConsumed = true
        when (motionEvent.action) {
            MotionEvent.ACTION_DOWN -> {
                downRawX = motionEvent.rawX
                if(!lockYAxis) {
                    downRawY = motionEvent.rawY
                }
                // Example: a view at x=100 and a finger down at rawX=250 give dX=-150, so a move
                // to rawX=300 places the view at x=150.
                dX = view.x - downRawX
                if(!lockYAxis) {
                    dY = view.y - downRawY
                }
            }

            MotionEvent.ACTION_MOVE -> {
                val viewWidth = view.width
                val viewHeight = view.height
                val parent = view.parent as View
                val parentWidth = parent.width
                val containerHeight = if (parentHeightLimitation > 0) parentHeightLimitation else parent.height

                val newX = motionEvent.rawX + dX
                // Clamping keeps the whole button inside the parent. With a parent 1080 wide and a
                // button 150 wide, x stays within 0..930.
                val finalX = min((parentWidth - viewWidth).toFloat(), max(0f, newX))
                if(!lockYAxis) {
                    val newY = motionEvent.rawY + dY
                    val finalY = min((containerHeight - viewHeight).toFloat(), max(0f, newY))
                    // A zero-duration animation applies the new position at once through the
                    // view's property animator.
                    view.animate().x(finalX).y(finalY).setDuration(0).start()
                } else {
                    view.animate().x(finalX).setDuration(0).start()
                }
            }

            MotionEvent.ACTION_UP -> {
                if(!lockYAxis) {
                    val upRawX = motionEvent.rawX
                    val upRawY = motionEvent.rawY

                    val upDX = upRawX - downRawX
                    val upDY = upRawY - downRawY

                    // Both axes must move less than 10 px on screen. A longer move counts as a
                    // drag, which is consumed without a click.
                    if (abs(upDX) < CLICK_DRAG_TOLERANCE && abs(upDY) < CLICK_DRAG_TOLERANCE) {
                        isConsumed = performClick()
                    }
                } else {
                    val upRawX = motionEvent.rawX
                    val upDX = upRawX - downRawX

                    if (abs(upDX) < CLICK_DRAG_TOLERANCE) {
                        isConsumed = performClick()
                    }
                }
            }

            else -> {
                // Other actions, such as ACTION_CANCEL, go to the button's normal touch handling,
                // and that result is returned.
                isConsumed = super.onTouchEvent(motionEvent)
            }
        }
        return isConsumed
    }
}
