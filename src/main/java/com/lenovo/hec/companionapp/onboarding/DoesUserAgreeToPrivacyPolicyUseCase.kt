/*
 * Returns the stored privacy-policy agreement flag from the repository unchanged, taking no input.
 */
package com.lenovo.hec.companionapp.onboarding

import com.lenovo.hec.companionapp.base.usecase.BaseUseCase

import javax.inject.Inject

class DoesUserAgreeToPrivacyPolicyUseCase @Inject constructor(private val repo: IOnboardingRepository) :
    BaseUseCase<Unit, Boolean>() {
    override fun execute(params: Unit): Boolean = repo.doesUserAgreeToPrivacyPolicy
}
