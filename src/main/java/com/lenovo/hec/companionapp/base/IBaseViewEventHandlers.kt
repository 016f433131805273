/*
 * Declares the UI actions a screen offers: popup dialogs, a snackbar with text given as a string
 * or resource id and an optional action, and opening links.
 */
package com.lenovo.hec.companionapp.base

import androidx.appcompat.app.AlertDialog

interface IBaseViewEventHandlers {
    fun showPopupDialog(title: String, message: String): AlertDialog?

    fun showLazyPopupDialog(title: String, message: String): AlertDialog?

    fun showSnackBar(
        messageStr: String? = null,
        messageId: Int? = null,
        actionStr: String? = null,
        actionId: Int? = null,
        action: (() -> Unit)? = null,
    )

    fun openUrlInBrowser(url: String)

    fun openUrlInTabs(url: String)
}
