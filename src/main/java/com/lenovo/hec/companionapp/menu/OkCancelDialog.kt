/*
 * A menu entry whose optional OK handler is passed unchanged to showOkCancelDialog.
 */
package com.lenovo.hec.companionapp.menu

class OkCancelDialog(
    val title: String,
    val message: String,
    val okButtonTitle: String,
    val okClickHandler: (() -> Unit)? = null
): LandingPageMenu()
