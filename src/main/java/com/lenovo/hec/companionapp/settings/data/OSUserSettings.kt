/*
 * Settings tied to the device's OS user rather than the signed-in account: consent flags,
 * first-run state and the last app version run.
 */
package com.lenovo.hec.companionapp.settings.data

data class OSUserSettings(
    var telemetryConsent: Boolean,
    var privacyConsent: Boolean,
    var firstRunExperienceComplete: Boolean,
    var lastRunAppVersion: String
) {
    companion object {
        /**
         * Defaults turn both consents off and leave first run unfinished, so a missing settings
         * file reads as a fresh start.
         */
        fun getDefault(): OSUserSettings {
            return OSUserSettings(
                telemetryConsent = false,
                privacyConsent = false,
                firstRunExperienceComplete = false,
                lastRunAppVersion = ""
            )
        }
    }
}
