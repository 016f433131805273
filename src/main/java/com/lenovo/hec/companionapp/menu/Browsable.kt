/*
 * A menu entry whose url the presenter passes to redirectToBrowser.
 */
package com.lenovo.hec.companionapp.menu

class Browsable(val url: String): LandingPageMenu()
