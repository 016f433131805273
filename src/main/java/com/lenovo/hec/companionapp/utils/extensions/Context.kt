package com.lenovo.hec.companionapp.utils.extensions

import android.content.Context
import android.content.res.Configuration

/**
 * Returns if the device is currently in landscape orientation
 *
 * @return Whether the device is in landscape orientation
 */
fun Context.isLandscape(): Boolean =
    resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
