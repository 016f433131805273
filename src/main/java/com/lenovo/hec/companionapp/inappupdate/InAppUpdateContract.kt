/*
 * Declares the view and presenter roles of the in-app update check: the presenter runs the check
 * and drives the view's snackbars.
 */
package com.lenovo.hec.companionapp.inappupdate

import android.app.Activity

interface InAppUpdateContract {
    interface InAppUpdateView {
        /**
         * Takes the concrete presenter class, not the presenter interface below.
         */
        fun setPresenter(
            mainActivity: Activity,
            inAppUpdatePresenter: com.lenovo.hec.companionapp.inappupdate.presenter.InAppUpdatePresenter
        )

        fun popupSnackbarForCompleteUpdate()
        fun popupSnackbarForRetryUpdate()
    }

    interface InAppUpdatePresenter {
        fun registerUpdateListener(mainActivity: Activity, nextAction: () -> Unit)
        fun addUpdateListener()
        fun onResume()
        fun unregister()
    }
}
