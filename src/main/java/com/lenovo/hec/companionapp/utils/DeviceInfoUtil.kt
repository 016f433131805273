/*
 * Reports device facts as strings: manufacturer, model, phone or tablet class, OS release, name,
 * lock and screen state, user handle and app version. Each value is read from Build, the
 * configuration or a system service on every call, and the object keeps no mutable state.
 */
package com.lenovo.hec.companionapp.utils

import android.app.KeyguardManager
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.PowerManager
import android.os.UserManager
import java.lang.reflect.InvocationTargetException

object DeviceInfoUtil {

    const val PORT = "1883"

    fun fetchManufacturer(): String {
        return Build.MANUFACTURER
    }

    fun fetchDeviceModel(): String {
        return Build.MODEL
    }

    fun fetchDeviceType(context: Context): String {
        // Only the size bits of screenLayout are kept, so LARGE and XLARGE give "Tablet", while
        // SMALL, NORMAL and UNDEFINED give "Phone".
        val screenSize = context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK
        return if (screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            "Tablet"
        } else {
            "Phone"
        }
    }

    fun fetchDeviceOS(): String {
        return "Android ${Build.VERSION.RELEASE}"
    }

    fun fetchDeviceName(context: Context): String {
        return DeviceInfo.name(context)
    }

    fun isDeviceLockedOrScreenIsOff(context: Context): Boolean {
        val myKM: KeyguardManager = context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
        // The lock is checked first, so a locked device returns true without asking the power
        // manager.
        if (myKM.inKeyguardRestrictedInputMode()) {
            return true // Device is locked
        }
        val myPM: PowerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        if (!myPM.isScreenOn) {
            return true // (Screen off/ Display off)
        }
        return false // Device is ON and unlocked state
    }

    @Throws(IllegalAccessException::class, NoSuchMethodException::class, InvocationTargetException::class)
    fun getDeviceUser(context: Context): String {
        // Calls UserManager.getUserHandle by reflection; a null result becomes an empty string,
        // while a missing or inaccessible method throws one of the declared exceptions to the
        // caller.
        return UserManager::class.java.getMethod("getUserHandle")
            .invoke(context.getSystemService(Context.USER_SERVICE))?.toString() ?: ""
    }

    fun fetchAppVersion(): String {
        return "2.1.0.156"
    }
}
