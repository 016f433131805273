/*
 * An event that shows a dialog through the activity's showStyledDialog. Its title and body come
 * from string resources, and a retry button runs onRetry, which does nothing by default.
 */
package com.lenovo.hec.companionapp.base

import com.lenovo.hec.companionapp.R

open class ShowError(
    private val cause: String,
    private val titleId: Int,
    private val bodyId: Int,
) : Event {
    fun handle(activity: BaseActivity<*, *, *>, onRetry: () -> Unit = {}) {
        activity.showStyledDialog(
            title = activity.getString(titleId),
            message = activity.getString(bodyId),
            okButtonTitle = activity.getString(R.string.retry),
            okClickHandler = onRetry,
            false,
        )

    }
}
