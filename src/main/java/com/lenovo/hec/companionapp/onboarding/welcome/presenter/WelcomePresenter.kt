/*
 * Shows the welcome dialog only while the repository's welcome flag is false, and sets that flag
 * to true when continue is clicked. The dialog therefore keeps appearing on each creation until
 * the user continues once.
 */
package com.lenovo.hec.companionapp.onboarding.welcome.presenter

import com.lenovo.hec.companionapp.onboarding.IOnboardingRepository
import com.lenovo.hec.companionapp.onboarding.welcome.WelcomeContract

class WelcomePresenter(
    private val view: WelcomeContract.View,
    private val onboardingRepository: IOnboardingRepository
) : WelcomeContract.Presenter {

    override fun onCreated() {
        if (!onboardingRepository.isWelcomeScreenShown) view.showWelcomeDialog()
    }

    override fun onContinueClicked() {
        onboardingRepository.isWelcomeScreenShown = true
    }

}
