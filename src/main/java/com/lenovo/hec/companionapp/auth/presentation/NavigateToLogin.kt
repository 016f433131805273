/*
 * Stateless singleton event; it carries no data, so every emission is identical.
 */
package com.lenovo.hec.companionapp.auth.presentation

import com.lenovo.hec.companionapp.base.Event

object NavigateToLogin : Event
