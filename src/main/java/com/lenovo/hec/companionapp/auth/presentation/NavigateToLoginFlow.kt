package com.lenovo.hec.companionapp.auth.presentation

import com.lenovo.hec.companionapp.base.Event

/**
 * The platform's sign-in page to open; AuthActivity shows it in a custom tab.
 */
class NavigateToLoginFlow(val url: String) : Event

/**
 * A page (licence agreement, privacy policy) to open in the browser.
 */
class OpenUrl(val url: String) : Event
