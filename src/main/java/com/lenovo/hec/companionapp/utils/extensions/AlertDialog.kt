package com.lenovo.hec.companionapp.utils.extensions

import android.content.res.Resources
import android.graphics.Rect
import android.os.Build
import android.util.DisplayMetrics
import android.view.ViewGroup
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AlertDialog

/**
 * Set Alert Dialog layout as a percentage of the display size
 * @param widthPercentage: Int
 * 0 WRAP_CONTENT,
 * Not more than 100 percent
 * @param heightPercentage: Int
 * 0 WRAP_CONTENT,
 * Not more than 100 percentage
 * */

@RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
fun AlertDialog.setLayoutPercent(widthPercentage: Int, heightPercentage: Int) {
    // Percentages become fractions, e.g. 80 gives 0.8, so a 1080 px wide display yields a width of
    // 864 px.
    val percentage: Float = 100.0f
    val percentWidthValue: Float = widthPercentage / percentage
    val percentHeightValue: Float = heightPercentage / percentage
    val displaySize: Rect
    // System resources give the whole display's metrics, not the size of the app's window.
    val displayMetrics: DisplayMetrics = Resources.getSystem().displayMetrics
    displaySize = Rect(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels)
    val width: Int =
        if (widthPercentage == 0) ViewGroup.LayoutParams.WRAP_CONTENT else (displaySize.width() * percentWidthValue).toInt()
    val height: Int =
        if (heightPercentage == 0) ViewGroup.LayoutParams.WRAP_CONTENT else (displaySize.height() * percentHeightValue).toInt()
    // Does nothing if the dialog has no window yet.
    this.window?.setLayout(width, height)
}
