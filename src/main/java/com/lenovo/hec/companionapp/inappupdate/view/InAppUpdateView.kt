/*
 * Shows indefinite snackbars on the activity's content root during the in-app update flow, and
 * their actions call back into the presenter. setPresenter stores the activity, presenter and root
 * view in lateinit fields, so it must run before either popup method. The retry action calls the
 * presenter's addUpdateListener again. The restart action calls completeUpdate on the presenter's
 * appUpdateManager.
 */
package com.lenovo.hec.companionapp.inappupdate.view

import android.app.Activity
import android.view.View
import com.google.android.material.snackbar.Snackbar
import com.lenovo.hec.companionapp.R
import com.lenovo.hec.companionapp.inappupdate.InAppUpdateContract
import com.lenovo.hec.companionapp.inappupdate.presenter.InAppUpdatePresenter
import javax.inject.Inject

class InAppUpdateView @Inject constructor() : InAppUpdateContract.InAppUpdateView {

    private lateinit var context: Activity
    private lateinit var inAppUpdatePresenter: InAppUpdatePresenter
    private lateinit var view: View

    override fun setPresenter(mainActivity: Activity, inAppUpdatePresenter: InAppUpdatePresenter) {
        context = mainActivity
        this.inAppUpdatePresenter = inAppUpdatePresenter
        // android.R.id.content is the root of the activity's layout, which gives each Snackbar a
        // view to attach to.
        view = mainActivity.findViewById(android.R.id.content)
    }

    override fun popupSnackbarForRetryUpdate() {
        Snackbar.make(
            view,
            context.getString(R.string.retry_update_message),
            Snackbar.LENGTH_INDEFINITE
        ).apply {
            setAction(context.getString(R.string.retry)) {
                inAppUpdatePresenter.addUpdateListener()
            }
        }.show()
    }

    override fun popupSnackbarForCompleteUpdate() {
        Snackbar.make(
            view,
            context.getString(R.string.success_update_message),
            Snackbar.LENGTH_INDEFINITE
        ).apply {
            setAction(context.getString(R.string.restart)) {
                inAppUpdatePresenter.appUpdateManager.completeUpdate()
            }
        }.show()
    }

}
