/*
 * Keeps onboarding progress in SharedPreferences, one key per property, so every read and write
 * goes straight to the preference store with no cached copy. Each Boolean flag reads as false
 * until it is first written. Writes use apply(), which updates the in-memory preferences at once
 * and saves to disk asynchronously.
 */
package com.lenovo.hec.companionapp.onboarding

import android.content.SharedPreferences

import javax.inject.Inject

class OnboardingRepository @Inject constructor(private val preferences: SharedPreferences) :
    IOnboardingRepository {


    override var isWelcomeScreenShown: Boolean
        get() = preferences.getBoolean(WELCOME_SCREEN_SHOWN, false)
        set(value) = preferences.edit().putBoolean(WELCOME_SCREEN_SHOWN, value).apply()

    override var doesUserAgreeToPrivacyPolicy: Boolean
        get() = preferences.getBoolean(DOES_USER_AGREE_TO_PRIVACY_POLICY, false)
        set(value) = preferences.edit().putBoolean(DOES_USER_AGREE_TO_PRIVACY_POLICY, value).apply()

    override var isGettingStartedShown: Boolean
        get() = preferences.getBoolean(GETTING_STARTED_SHOWN, false)
        set(value) = preferences.edit().putBoolean(GETTING_STARTED_SHOWN, value).apply()

    /**
     * A missing key or a stored null both read as an empty string, so callers never get null.
     */
    override var permissionsAccepted: String
        get() = preferences.getString(PERMISSIONS_ACCEPTED, "") ?: ""
        set(value) = preferences.edit().putString(PERMISSIONS_ACCEPTED, value).apply()


    /**
     * These are the preference key names. Renaming one leaves values saved under the old name
     * unread.
     */
    companion object {
        const val WELCOME_SCREEN_SHOWN = "welcome_screen_shown"
        const val DOES_USER_AGREE_TO_PRIVACY_POLICY = "does_user_agree_to_privacy_policy"
        const val GETTING_STARTED_SHOWN = "getting_started_shown"
        const val PERMISSIONS_ACCEPTED = "permissions_accepted"
    }
}
