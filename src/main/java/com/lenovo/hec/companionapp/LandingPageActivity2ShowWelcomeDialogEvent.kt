/*
 * Singleton event with no data; every use shares one instance.
 */
package com.lenovo.hec.companionapp

import com.lenovo.hec.companionapp.base.Event

object LandingPageActivity2ShowWelcomeDialogEvent : Event
