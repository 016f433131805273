/*
 * Error event for a failed dependent packages request that keeps the cause and shows the shared
 * error title with a package-specific body.
 */
package com.lenovo.hec.companionapp.auth.presentation.events

import com.lenovo.hec.companionapp.R
import com.lenovo.hec.companionapp.base.ShowError

data class ShowGetDependencyPackagesError(private val cause: String) : ShowError(
    cause = cause,
    titleId = R.string.error_title,
    bodyId = R.string.dependent_packages_get_error_body
)
