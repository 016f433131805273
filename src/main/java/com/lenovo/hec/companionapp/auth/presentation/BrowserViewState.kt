/*
 * Stateless singleton view state; the browser screen has nothing to render from it.
 */
package com.lenovo.hec.companionapp.auth.presentation

import com.lenovo.hec.companionapp.base.ViewState

object BrowserViewState : ViewState
