/*
 * Edits a view's layout params in place, then reassigns them so the view lays itself out again.
 */
package com.lenovo.screenshare_plugin_app.util

import android.view.View
import android.view.ViewGroup

inline fun View.alterLayoutParams(callback: ViewGroup.LayoutParams.() -> Unit) {
    layoutParams = layoutParams.apply(callback)
}
