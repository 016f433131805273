/*
 * Requests every runtime permission that FreeDropPermissionUtils reports as not granted, and also
 * sends a broadcast to the settings package, then waits for the permission result. If every
 * permission is granted, it asks AppSDKHelper to launch login with the URL taken from the
 * login_url extra. Otherwise it broadcasts action_permission_activity_finish. Either way the
 * activity finishes.
 */
package com.syteza.freedrop

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.lenovo.hec.companionapp.R
import com.syteza.continuity.board.impl.AppSDKHelper
import timber.log.Timber

class FreeDropPermissionActivity: AppCompatActivity() {
    private var loginUrl: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.free_drop_permission_layout)
        loginUrl = intent.getStringExtra("login_url").toString()
        checkRuntimePermission()
        val settingsIntent = Intent()
        settingsIntent.action = ("com.android.settings.SET_OPS_PERMISSION")
        settingsIntent.setPackage("com.android.settings")
        Timber.d("send broadcast to settings for overly and usage permissions")
        sendBroadcast(settingsIntent)
    }
    private fun checkRuntimePermission() {
        val notGrantedPermission = FreeDropPermissionUtils.getInstance(this).notGrantedPermission
        requestPermissions(notGrantedPermission.toTypedArray(), 1)
    }

    override fun onDestroy() {
        super.onDestroy()
        Timber.d("onDestroy")
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Starts true and is ANDed with each result, so a single denial makes it false; an empty
        // grantResults array leaves it true. Example: results [GRANTED, DENIED] end false.
        var granted = true
        for (r in grantResults) {
            granted = granted and (r == PackageManager.PERMISSION_GRANTED)
            Timber.d("onRequestPermissionsResult $granted..$r")
        }
        if (granted) {
            AppSDKHelper.getInstance().launchLoginActivity(loginUrl)
        } else {
            this@FreeDropPermissionActivity.sendBroadcast(Intent("action_permission_activity_finish"))
        }
        finish()
    }
}
