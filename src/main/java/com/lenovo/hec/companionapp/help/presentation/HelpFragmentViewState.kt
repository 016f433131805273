/*
 * Screen state where stats collection reads false until loaded.
 */
package com.lenovo.hec.companionapp.help.presentation

import com.lenovo.hec.companionapp.base.ViewState

data class HelpFragmentViewState(
    val isAllowStatsCollection: Boolean = false
) : ViewState
