/*
 * Per-device screen-share preferences, a DeviceSettings variant with an audio flag and an integer
 * scale.
 */
package com.lenovo.hec.companionapp.settings.data

data class ScreenShareSettings(
    var audio: Boolean,
    var scale: Int
): DeviceSettings {
    companion object {
        fun getDefault(): ScreenShareSettings {
            return ScreenShareSettings(
                audio = true,
                scale = 0,
            )
        }
    }
}
