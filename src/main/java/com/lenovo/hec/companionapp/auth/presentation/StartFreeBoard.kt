/*
 * Event object telling the splash screen to start the board.
 */
package com.lenovo.hec.companionapp.auth.presentation

import com.lenovo.hec.companionapp.base.Event

object StartFreeBoard : Event
