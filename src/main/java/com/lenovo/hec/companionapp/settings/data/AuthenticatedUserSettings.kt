/*
 * Mutable settings record for the signed-in user, with a factory that builds the state used when
 * no saved data exists.
 */
package com.lenovo.hec.companionapp.settings.data

data class AuthenticatedUserSettings(
    var featureUsageCount: Int,
    var featureUsageRating: Int,
    var surveyBannerDismissTimestamp: Long,
    var deviceSettings: List<DeviceSettings>,
) {
    companion object {
        /**
         * Builds a new instance with zero counters and an empty device list on each call, so
         * callers can change the result without touching other defaults.
         */
        fun getDefault(): AuthenticatedUserSettings {
            return AuthenticatedUserSettings(
                featureUsageCount = 0,
                featureUsageRating = 0,
                surveyBannerDismissTimestamp = 0,
                deviceSettings = listOf(),
            )
        }
    }
}
