/*
 * Event carrying agreement text; the timeout posts it empty.
 */
package com.lenovo.hec.companionapp.help.presentation

import com.lenovo.hec.companionapp.base.Event

data class ShowOpenSourceAgreement(val agreement: String = "") : Event
