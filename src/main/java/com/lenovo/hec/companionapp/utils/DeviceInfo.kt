/*
 * Resolves a readable device name from system settings, falling back to the manufacturer and
 * model.
 */
package com.lenovo.hec.companionapp.utils

import android.content.Context
import android.os.Build
import android.provider.Settings

object DeviceInfo {

    fun name(context: Context): String {
        return Settings.Global.getString(context.contentResolver, "device_name")
            ?: Settings.Secure.getString(context.contentResolver, "bluetooth_name")
            ?: Build.MANUFACTURER.let {
                val model = Build.MODEL
                // The manufacturer is not repeated, ignoring case: a model that already starts
                // with it is returned alone, and otherwise the result is "manufacturer model".
                if (model.startsWith(it, true)) {
                    model
                } else {
                    "$it $model"
                }
            }
    }
}
