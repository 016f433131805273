/*
 * Shrinks its own window to one pixel at the top-left corner and then routes the launch. If
 * neither the intent extra nor BoardUtils marks the install check as passed, it hands off to
 * SplashActivity. Otherwise it shows AppPermissionCheckActivity first unless a non-empty
 * permissions_accepted preference or BoardUtils.isRowProduct lets it skip that screen. It then
 * runs the runtime permission step, which ends by opening FSPanelForwardActivity. Every path that
 * leaves through finishActivity closes this activity 500 ms later rather than at once.
 */
package com.lenovo.hec.companionapp.auth.presentation

import android.Manifest
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import com.lenovo.hec.companionapp.utils.PermissionUtils
import com.lenovo.hec.companionapp.utils.STATUS_NEVER_SHOW
import com.lenovo.hec.companionapp.utils.STATUS_RATIONALE
import com.syteza.continuity.board.FSPanelForwardActivity
import com.syteza.continuity.board.util.BoardUtils
import com.syteza.continuity.board.util.Constants
import timber.log.Timber
import java.util.Arrays

class SplashActivity2 : AppCompatActivity() {

    companion object {
        private const val PERMISSION_READ_MEDIA_AUDIO = "android.permission.READ_MEDIA_AUDIO"
        private const val PERMISSION_READ_MEDIA_IMAGES = "android.permission.READ_MEDIA_IMAGES"
        private const val PERMISSION_READ_MEDIA_VIDEO = "android.permission.READ_MEDIA_VIDEO"

        /**
         * Name of the private preferences file; only whether the permissions_accepted value is
         * non-empty is checked, its content is never parsed.
         */
        private const val PREFERENCE = "preferences"
        private const val PERMISSIONS_ACCEPTED = "permissions_accepted"

        /**
         * Compared with Build.VERSION.SDK_INT; API 33 is Android T, where the three media read
         * permissions take the place of the storage pair.
         */
        private const val VERSION_CODES_T = 33
    }

    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult, so results for
     * other request codes skip the status bookkeeping.
     */
    private val permissionRequestCode = 1
    // 默认需要申请权限
    private val requestPermissionList = mutableListOf(Manifest.permission.MANAGE_EXTERNAL_STORAGE)

    override fun onStart() {
        super.onStart()
        // Runs on every start; the window stays one pixel in size because onCreate shrank it.
        setVisible(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 避免用户看到该Activity
        setWindowSizeOnePixel()
        // A missing intent, missing extras or a missing key all end as false through the defaults.
        val install = intent?.extras?.getBoolean("checkInstallPackagePass", false) ?: false
        Timber.d("install: $install package: ${BoardUtils.isCheckedInstallPackage}")
        // The redirect happens only when both the extra and the BoardUtils flag are false.
        if(!install && !BoardUtils.isCheckedInstallPackage){
            startActivity(Intent(this, SplashActivity::class.java))
            finishActivity()
        } else {
            val sharedPreferences: SharedPreferences =
                getSharedPreferences(PREFERENCE, MODE_PRIVATE)
            val permissionsAccepted = sharedPreferences.getString(PERMISSIONS_ACCEPTED, "")

            // Elvis binds tighter than the comparison, so this reads as (length ?: 0) > 0: a null
            // or empty string counts as 0 and falls through to the permission-check screen unless
            // isRowProduct is set.
            if (permissionsAccepted?.length ?: 0 > 0 || BoardUtils.isRowProduct) {
                Timber.d("onCreate permissionsAccepted ${permissionsAccepted?.length ?: 0 > 0}")
                checkRuntimePermission()
            } else {
                startAppPermissionCheckActivityForResult()
            }
        }
    }

    private fun startAppPermissionCheckActivityForResult() {
        Timber.d("startAppPermissionCheckActivityForResult")
        val intent = Intent(this, AppPermissionCheckActivity::class.java)
        // resultLauncher is registered in a property initialiser during construction, which
        // registerForActivityResult needs to happen before the activity is started.
        resultLauncher.launch(intent)
    }

    /***
     * 申请运行时权限，
     */
    private fun checkRuntimePermission() {

        // Android T中，需要android.permission.READ_MEDIA_AUDIO,android.permission.READ_MEDIA_IMAGES,android.permission.READ_MEDIA_VIDEO这三个。
        if (Build.VERSION.SDK_INT >= VERSION_CODES_T) {
            // MANAGE_EXTERNAL_STORAGE is already in the list; API 33 and above add the media and
            // notification permissions, lower levels add the read and write storage pair.
            requestPermissionList.add(PERMISSION_READ_MEDIA_AUDIO)
            requestPermissionList.add(PERMISSION_READ_MEDIA_IMAGES)
            requestPermissionList.add(PERMISSION_READ_MEDIA_VIDEO)
            requestPermissionList.add(Manifest.permission.POST_NOTIFICATIONS)
        } else {
            requestPermissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            requestPermissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE)
        }

        // Only permissions still denied are kept, e.g. [MANAGE, WRITE, READ] with only READ
        // granted gives [MANAGE, WRITE].
        val permissions = requestPermissionList.filter { permission ->
            ActivityCompat.checkSelfPermission(
                this,
                permission
            ) == PackageManager.PERMISSION_DENIED
        }

        Timber.d("request Permissions: $permissions")
        if (permissions.isNotEmpty()) {
            // 检查是否所有权限都被拒绝且选中了不再询问
            val allPermissionNeverAskAgainSelected = permissions.all { permission ->
                val neverAskAgainSelected = PermissionUtils.neverAskAgainSelected(this, permission)
                Timber.d("neverAskAgainSelected: $permission, $neverAskAgainSelected")
                neverAskAgainSelected
            }
            Timber.d("allPermissionNeverAskAgainSelected: $allPermissionNeverAskAgainSelected")
            // If at least one denied permission is not marked never-ask-again, the whole denied
            // list is requested; if every one is marked, no dialog appears and the panel opens
            // directly.
            if (!allPermissionNeverAskAgainSelected) {
                requestPermissions(permissions.toTypedArray(), permissionRequestCode)
            } else {
                startFSPanelActivity()
            }
        } else {
            startFSPanelActivity()
        }
    }


    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (permissionRequestCode == requestCode) {
            // Granted entries are ignored; for a denied one, a rationale flag from the system
            // records STATUS_RATIONALE, and a later denial without that flag upgrades a stored
            // STATUS_RATIONALE to STATUS_NEVER_SHOW.
            grantResults.forEachIndexed { i, permissionResult ->
                val permission = permissions[i]
                if (permissionResult == PackageManager.PERMISSION_DENIED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(
                            this,
                            permission
                        )
                    ) {
                        PermissionUtils.setShouldShowStatus(this, permission, STATUS_RATIONALE)
                    } else {
                        if (PermissionUtils.getRationaleDisplayStatus(
                                this,
                                permission
                            ) == STATUS_RATIONALE
                        ) {
                            PermissionUtils.setShouldShowStatus(this, permission, STATUS_NEVER_SHOW)
                        }
                    }
                }
            }
        }

        Timber.d(
            "result ${requestCode}, ${Arrays.toString(permissions)}, ${
                Arrays.toString(grantResults)
            }"
        )
        // The panel opens whatever the request code or grant results were.
        startFSPanelActivity()
    }

    private fun startFSPanelActivity() {
        val intent = Intent(this, FSPanelForwardActivity::class.java)
        // FSPanelForwardActivity is started with FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
        finishActivity()
    }

    private fun finishActivity() {
        // finish is posted to the main looper 500 ms later, so the one-pixel activity stays alive
        // after the next activity has been started.
        Handler(Looper.getMainLooper()).postDelayed({
            Timber.d("onResume, finish")
            finish()
        }, 500)
    }

    override fun onDestroy() {
        super.onDestroy()
        Timber.d("onDestroy")
    }

    private val resultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            Timber.d("registerForActivityResult callback, result code: ${it.resultCode}")
            // Any other result code, including a cancelled screen, closes this activity without
            // asking for runtime permissions.
            if (it.resultCode == Constants.RESULT_CODE_APP_PERMISSION) {
                checkRuntimePermission()
            } else {
                finish()
            }
        }

    private fun setWindowSizeOnePixel() {
        val window = this.window
        // With gravity at the top-left and x and y at 0, the window sits in the corner.
        window.setGravity(Gravity.START or Gravity.TOP)
        val lp = window.attributes
        lp.x = 0
        lp.y = 0

        // set width and height to 1 pixel
        lp.height = 1
        lp.width = 1
        // Assigning the attributes back to the window applies the new position and size.
        window.attributes = lp
    }
}
