/*
 * Event whose handler opens the landing screen and then finishes the current activity along with
 * the activities below it that share its affinity.
 */
package com.lenovo.hec.companionapp.auth.presentation.events

import android.content.Intent
import com.lenovo.hec.companionapp.LandingPageActivity2
import com.lenovo.hec.companionapp.base.BaseActivity
import com.lenovo.hec.companionapp.base.Event

object NavigateToDeviceList : Event {

    fun handle(activity: BaseActivity<*, *, *>) {
        with(activity) {
            startActivity(Intent(activity, LandingPageActivity2::class.java))
            // This runs after startActivity, so pressing back cannot return to the finished
            // activities.
            finishAffinity()
        }
    }
}
