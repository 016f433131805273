/*
 * Stateless view state object passed to the splash BaseViewModel.
 */
package com.lenovo.hec.companionapp.auth.presentation

import com.lenovo.hec.companionapp.base.ViewState

object SplashViewState : ViewState
