/*
 * Declares the onboarding state that the use cases, the welcome presenter and the view read and
 * write.
 */
package com.lenovo.hec.companionapp.onboarding

interface IOnboardingRepository {

    var isWelcomeScreenShown: Boolean

    var doesUserAgreeToPrivacyPolicy: Boolean

    var isGettingStartedShown: Boolean

    var permissionsAccepted: String
}
