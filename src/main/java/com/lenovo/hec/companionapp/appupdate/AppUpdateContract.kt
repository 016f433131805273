/*
 * Declares lifecycle hooks taking an Activity; onStart and initialize also receive a follow-up
 * callback.
 */
package com.lenovo.hec.companionapp.appupdate

import android.app.Activity

interface AppUpdateContract {
    fun onStart(context: Activity, nextAction: () -> Unit)
    fun onResume()
    fun onDestroy()
    fun initialize(context: Activity, nextAction: () -> Unit)

}
