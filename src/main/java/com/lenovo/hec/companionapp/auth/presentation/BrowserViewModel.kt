/*
 * Supplies BrowserActivity's view model, which holds only the single fixed BrowserViewState.
 */
package com.lenovo.hec.companionapp.auth.presentation

import com.lenovo.hec.companionapp.base.BaseViewModel

class BrowserViewModel : BaseViewModel<BrowserViewState>(BrowserViewState)
