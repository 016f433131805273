/*
 * Immutable state for the sign-in screen, whose visibility flags AuthActivity maps to views; every
 * field defaults to false or null.
 */
package com.lenovo.hec.companionapp.auth.presentation

import com.lenovo.hec.companionapp.base.ViewState

data class AuthViewState(
    val loginUrl: String? = null,
    val loginRequested: Boolean = false,
    val startingUserSession: Boolean = false,
    val showProgress: Boolean = false,
    val showGettingStarted: Boolean = false,
    val showAgreeToPrivacyPolicy: Boolean = false
) : ViewState
