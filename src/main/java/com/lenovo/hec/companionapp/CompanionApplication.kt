/*
 * Prepares the app at process start. onCreate first stores the is_row_product resource flag in
 * BoardUtils and, outside the lite version, enables a file transfer activity in another package,
 * and both steps run in every process of the app. Only the main process, whose name equals the
 * package name, then registers with ProcessLifecycleOwner and passes the injected AppSDKHelper to
 * AppSDKHelper.initialize. In that process, when BoardUtils.isShowPrivacyDialog is false, it also
 * broadcasts a permission request to the settings package.
 */
package com.lenovo.hec.companionapp

import android.app.ActivityManager
import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import com.syteza.continuity.board.impl.AppSDKHelper
import com.syteza.continuity.board.util.BoardUtils
import dagger.hilt.android.HiltAndroidApp
import javax.inject.Inject

@HiltAndroidApp(Application::class)
class CompanionApplication :  Hilt_CompanionApplication(), LifecycleObserver {

    companion object {

        private const val TAG : String = "CompanionApplication"

        private const val PACKAGE_NAME : String = "com.android.settings"

        /**
         * Resolves to com.android.settings.SET_OPS_PERMISSION; used as the broadcast action and
         * paired with PACKAGE_NAME as the target package.
         */
        private const val SET_OPS_PERMISSION : String = "$PACKAGE_NAME.SET_OPS_PERMISSION"
    }

    /**
     * Set by Hilt during super.onCreate(), so it must not be read before that call.
     */
    @Inject
    lateinit var mAppSDKHelper: AppSDKHelper

    override fun onCreate() {
        super.onCreate()
        Log.d(TAG, "packageName:${packageName} ProcessName:${Application.getProcessName()} $this")

        BoardUtils.isRowProduct = resources.getBoolean(R.bool.is_row_product)
        Log.d(TAG, "isROWProduct:" + BoardUtils.isRowProduct)

        if (!BoardUtils.isLiteVersion()) {
            val component = ComponentName(
                "com.lenovo.hec.lenovoextend",
                "com.syteza.freedrop.FileTransferActivity")
            val packageManager = applicationContext.packageManager
            packageManager.setComponentEnabledSetting(
                component,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP
            )
        }

        // Other processes of the app return here, so they skip SDK setup and the broadcast.
        if (packageName != Application.getProcessName()) {
            return
        }

        Log.d(TAG, "initialize dependence $this")
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
        AppSDKHelper.initialize(mAppSDKHelper)
        if (!BoardUtils.isLiteVersion()) {
            if (!BoardUtils.isShowPrivacyDialog) {
                val intent: Intent = Intent().also { localIntent ->
                    localIntent.action = SET_OPS_PERMISSION
                    localIntent.setPackage(PACKAGE_NAME)
                }
                Log.d(TAG, "send broadcast to settings for overly and usage permissions")
                sendBroadcast(intent)
            }
        }
    }

    /**
     * True if any running process has this package's name; a null process list counts as not
     * running.
     */
    private fun isAppRunning(context: Context): Boolean {
        val activityManager: ActivityManager = context.getSystemService(ACTIVITY_SERVICE) as ActivityManager
        val runningProcesses = activityManager.runningAppProcesses ?: return false
        for (processInfo in runningProcesses) {
            if (processInfo.processName == packageName) {
                return true
            }
        }
        return false
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onAppForegrounded() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onAppBackgrounded() {
    }
}
