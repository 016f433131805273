/*
 * A menu entry the presenter shows through showPopupDialog with its title and message.
 */
package com.lenovo.hec.companionapp.menu

class Popup(val title: String, val message: String): LandingPageMenu()
