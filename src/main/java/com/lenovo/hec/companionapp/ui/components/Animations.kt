/*
 * Animates a 180-degree flip for an expand/collapse arrow and roller-shutter height changes that
 * hide or reveal a view. Collapse and expand both set layoutParams.height from a custom Animation
 * and request layout on each frame. Both run for one millisecond per dp of height, so taller views
 * take longer.
 */
package com.lenovo.hec.companionapp.ui.components

import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.Transformation

import kotlin.math.roundToInt
import kotlin.math.roundToLong

object Animations {
    private const val DURATION_ARROW_ROTATION = 200L
    private const val ANGLE_180_DEGREES = 180F

    /**
     * Rotate View to 180 degrees when isExpanded = true
     * This can be achieved with [Animation] as well, but [ViewPropertyAnimator] was used
     * @param immediate sets the rotation directly instead of animating it
     */
    fun toggleVertical(view: View, isExpanded: Boolean, immediate: Boolean = false) {
        if (immediate) {
            view.rotation = if (isExpanded) ANGLE_180_DEGREES else 0F
        } else {
            if (isExpanded) {
                view.animate().setDuration(DURATION_ARROW_ROTATION).rotation(ANGLE_180_DEGREES)
            } else {
                view.animate().setDuration(DURATION_ARROW_ROTATION).rotation(0F)
            }
        }
    }

    /**
     * Will collapse view like a roller shutter
     */
    fun collapseUp(view: View) {
        // Captured once because the height is overwritten on each frame; a view that has not been
        // measured gives zero and an instant collapse.
        val measuredHeight = view.measuredHeight
        val animation = object : Animation() {
            override fun applyTransformation(interpolatedTime: Float, t: Transformation?) {
                // The last frame hides the view instead of setting its height to 0, so
                // layoutParams.height keeps its last small value until expandDown resets it.
                if (interpolatedTime == 1f) {
                    view.visibility = View.GONE
                } else {
                    view.layoutParams.height =
                        measuredHeight - (measuredHeight * interpolatedTime).roundToInt()
                    view.requestLayout()
                }
            }
        }

        // Collapse speed of 1dp/ms
        animation.duration = (measuredHeight / view.context.resources.displayMetrics.density).roundToLong()
        view.startAnimation(animation)
    }

    /**
     * Will expand view like a roller shutter
     */
    fun expandDown(view: View) {
        // Measures at the parent's exact width and an unbounded height to get the full content
        // height while the view may still be gone; with no parent View the width is 0.
        val parentWidth = (view.parent as? View)?.width ?: 0
        view.measure(
            View.MeasureSpec.makeMeasureSpec(parentWidth, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        val measuredHeight = view.measuredHeight
        view.layoutParams.height = 0
        view.visibility = View.VISIBLE
        val animation: Animation = object : Animation() {
            override fun applyTransformation(interpolatedTime: Float, t: Transformation?) {
                // Ends at WRAP_CONTENT so the view can follow later content changes instead of
                // staying at the measured pixel height.
                view.layoutParams.height = if ((interpolatedTime == 1f))
                    ViewGroup.LayoutParams.WRAP_CONTENT
                else {
                    (measuredHeight * interpolatedTime).roundToInt()

                }
                view.requestLayout()
            }
        }
        animation.duration = (measuredHeight / view.context.resources.displayMetrics.density).roundToLong()
        view.startAnimation(animation)
    }
}
