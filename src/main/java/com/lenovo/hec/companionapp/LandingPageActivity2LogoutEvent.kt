/*
 * Event carrying a nullable url and no other data or behavior.
 */
package com.lenovo.hec.companionapp

import com.lenovo.hec.companionapp.base.Event

data class LandingPageActivity2LogoutEvent(val url: String?) : Event
