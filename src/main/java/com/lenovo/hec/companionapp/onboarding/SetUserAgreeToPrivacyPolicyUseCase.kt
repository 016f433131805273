/*
 * Saves the caller's privacy-policy answer to the repository, so passing false can withdraw an
 * earlier agreement.
 */
package com.lenovo.hec.companionapp.onboarding

import com.lenovo.hec.companionapp.base.usecase.BaseUseCase

import javax.inject.Inject

class SetUserAgreeToPrivacyPolicyUseCase @Inject constructor(private val repo: IOnboardingRepository) :
    BaseUseCase<Boolean, Unit>() {
    override fun execute(params: Boolean) {
        repo.doesUserAgreeToPrivacyPolicy = params
    }
}
