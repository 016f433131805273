package com.lenovo.hec.companionapp.utils

import android.app.Activity
import android.content.Context
import androidx.core.app.ActivityCompat

/**
 * Remembers, per runtime permission, whether the system has shown its rationale (STATUS_RATIONALE)
 * and whether it was then denied without one (STATUS_NEVER_SHOW: "don't ask again").
 */
object PermissionUtils {
    private const val PREFERENCES = "permission_status"

    fun neverAskAgainSelected(activity: Activity, permission: String): Boolean =
        getRationaleDisplayStatus(activity, permission) == STATUS_NEVER_SHOW &&
                !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)

    fun setShouldShowStatus(context: Context, permission: String, status: Int) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putInt(permission, status).apply()
    }

    fun getRationaleDisplayStatus(context: Context, permission: String): Int =
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getInt(permission, STATUS_FIRST)
}
