/*
 * Event carrying the ScreenShareConnectionInfo; a plain class, so two events compare by identity.
 */
package com.lenovo.hec.companionapp

import com.lenovo.hec.companionapp.base.Event
import com.lenovo.hec.companionapp.messaging.domain.ScreenShareConnectionInfo

class StartScreenSharingEvent(val info: ScreenShareConnectionInfo) : Event
