/*
 * Implements the contract with no checks: both check methods call onAccept straight away, and the
 * two event hooks only log.
 */
package com.lenovo.hec.companionapp.permissionacceptance

import android.content.Context
import javax.inject.Inject
import timber.log.Timber

class AppPermissionAcceptanceChecker @Inject constructor() :
    AppPermissionAcceptanceCheckerContract {
    override fun checkAppPermissionAcceptance(context: Context, onAccept: () -> Unit) {
        onAccept()
    }

    override fun onPermissionAcceptance() {
        Timber.d("Do nothing for global app")
    }

    /**
     * Logs before calling back, while checkAppPermissionAcceptance calls back without logging.
     */
    override fun checkAppPermissionAcceptanceFirst(context: Context, onAccept: () -> Unit) {
        Timber.d("Do nothing for global app")
        onAccept()
    }

    override fun onConfigurationChanged() {
        Timber.d("Do nothing for global app")
    }
}
