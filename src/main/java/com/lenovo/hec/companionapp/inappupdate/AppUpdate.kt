/*
 * Adapts the app update contract to the in-app update presenter: initialize registers the activity
 * and callback and starts a check, onResume re-checks, and onDestroy cancels the pending check.
 */
package com.lenovo.hec.companionapp.inappupdate

import android.app.Activity
import com.lenovo.hec.companionapp.appupdate.AppUpdateContract
import javax.inject.Inject

class AppUpdate @Inject constructor() : AppUpdateContract {

    @Inject
    lateinit var inAppUpdatePresenter: InAppUpdateContract.InAppUpdatePresenter

    override fun initialize(context: Activity, nextAction: () -> Unit) {
        inAppUpdatePresenter.registerUpdateListener(context, nextAction)
    }

    /**
     * Runs the callback at once, with no update check.
     */
    override fun onStart(context: Activity, nextAction: () -> Unit) {
        nextAction.invoke()
    }

    override fun onResume() {
        inAppUpdatePresenter.onResume()
    }

    override fun onDestroy() {
        inAppUpdatePresenter.unregister()
    }
}
