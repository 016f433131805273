/*
 * A sealed set of UI events a view model can emit: show or hide a progress indicator, or show a
 * snackbar.
 */
package com.lenovo.hec.companionapp.base

import androidx.annotation.StringRes
import com.lenovo.hec.companionapp.R

sealed class BaseEvents : Event {
    data class ShowProgressBar(@StringRes val messageRes: Int = R.string.loading) : BaseEvents()
    object HideProgressBar : BaseEvents()
    /**
     * Message and action can each be a plain string or a string resource id, and every field
     * defaults to null.
     */
    data class ShowSnackBar(
        val messageStr: String? = null,
        @StringRes val messageId: Int? = null,
        val actionStr: String? = null,
        @StringRes val actionId: Int? = null,
        val action: (() -> Unit)? = null
    ) : BaseEvents()
}
