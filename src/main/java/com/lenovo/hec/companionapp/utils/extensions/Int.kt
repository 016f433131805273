package com.lenovo.hec.companionapp.utils.extensions

import android.content.res.Resources

/**
 * Convert int value from dp to px
 * */

val Int.dp: Int
    get() = (this * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
