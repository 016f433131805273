/*
 * Sealed marker type for per-device settings, which ScreenShareSettings implements.
 */
package com.lenovo.hec.companionapp.settings.data

sealed interface DeviceSettings
