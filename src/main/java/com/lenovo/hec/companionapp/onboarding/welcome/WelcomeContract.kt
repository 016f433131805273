/*
 * Pairs a welcome view that can open its dialog with a presenter driven by creation and the
 * continue click.
 */
package com.lenovo.hec.companionapp.onboarding.welcome

interface WelcomeContract {
    interface View {
        fun showWelcomeDialog()
    }

    interface Presenter {
        fun onCreated()
        fun onContinueClicked()
    }
}
