/*
 * Declares two check methods, each taking a Context and an onAccept callback, plus two hooks with
 * no arguments.
 */
package com.lenovo.hec.companionapp.permissionacceptance

import android.content.Context

interface AppPermissionAcceptanceCheckerContract {
    fun checkAppPermissionAcceptance(context: Context, onAccept: () -> Unit)

    fun onPermissionAcceptance()

    fun checkAppPermissionAcceptanceFirst(context: Context, onAccept: () -> Unit)

    fun onConfigurationChanged()
}
