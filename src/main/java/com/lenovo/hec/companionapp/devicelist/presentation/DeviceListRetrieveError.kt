package com.lenovo.hec.companionapp.devicelist.presentation

import com.lenovo.hec.companionapp.R
import com.lenovo.hec.companionapp.base.BaseActivity
import com.lenovo.hec.companionapp.base.Event

/**
 * Represents a retrieved error for the devicelist process.
 *
 * @param cause An error identifier for analysis purposes
 */
data class DeviceListRetrieveError(val cause: String) : Event {

    /*
     * Shows an error dialog with one custom action button (callback defined by [onRetry]).
     */
    fun handle(
        activity: BaseActivity<*, *, *>,
        onRetry: () -> Unit = {},
        onCancel: () -> Unit = {}
    ) {
        // The action button runs onRetry and cancelling runs onCancel. Both default to doing
        // nothing, so callers may pass only the ones they need.
        activity.showStyledDialog(
            activity.getString(R.string.device_list_error_title),
            activity.getString(R.string.device_list_error_body),
            okButtonTitle = activity.getString(R.string.retry),
            okClickHandler = onRetry,
            cancelClickHandler = onCancel
        )
    }
}
