/*
 * Loads a drawable resource through ContextCompat with the view's own context and shows it in the
 * ImageView.
 */
package com.lenovo.hec.companionapp.utils.extensions

import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

/**
 * Set Image source with drawable
 * */
fun ImageView.setDrawableId(@DrawableRes drawableId: Int) {
    setImageDrawable(ContextCompat.getDrawable(context, drawableId))
}
