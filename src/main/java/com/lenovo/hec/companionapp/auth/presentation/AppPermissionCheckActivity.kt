/*
 * A full-screen activity that starts the injected permission-acceptance check as soon as it is
 * created. When the checker invokes its callback, the activity sets a result code for its caller
 * and closes.
 */
package com.lenovo.hec.companionapp.auth.presentation

import androidx.appcompat.app.AppCompatActivity
import android.os.Bundle
import android.view.WindowManager
import com.lenovo.hec.companionapp.appupdate.AppUpdateContract
import com.lenovo.hec.companionapp.permissionacceptance.AppPermissionAcceptanceCheckerContract
import com.syteza.continuity.board.util.Constants
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import timber.log.Timber

@AndroidEntryPoint(AppCompatActivity::class)
class AppPermissionCheckActivity : Hilt_AppPermissionCheckActivity() {

    @Inject
    lateinit var appPermissionAcceptanceChecker: AppPermissionAcceptanceCheckerContract

    @Inject
    lateinit var appUpdate: AppUpdateContract


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Full-screen mode is set before the check starts.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        checkPermissions()
    }

    private fun checkPermissions() {
        // An activity that is already finishing starts no check and sets no result.
        if (isFinishing){
            Timber.d("activity isFinishing, return...")
            return
        }

        appPermissionAcceptanceChecker.checkAppPermissionAcceptance(this) {
            Timber.d("checkPermissions result ok, start panel")
            // In this class, the result code is set and the activity finished only inside the
            // callback, so if the checker never calls it, the activity stays open with no result.
            this@AppPermissionCheckActivity.setResult(Constants.RESULT_CODE_APP_PERMISSION)
            finish()
        }
    }
}
