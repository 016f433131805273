/*
 * Error event for authentication failures that keeps the cause text and shows the generic error
 * title and body.
 */
package com.lenovo.hec.companionapp.auth.presentation.events

import com.lenovo.hec.companionapp.R
import com.lenovo.hec.companionapp.base.ShowError

data class ShowAuthError(private val cause: String) : ShowError(
    cause = cause,
    titleId = R.string.error_title,
    bodyId = R.string.common_error_04
)
