/*
 * Reports whether the getting-started step has been shown by returning the repository flag
 * directly, with no input.
 */
package com.lenovo.hec.companionapp.onboarding

import com.lenovo.hec.companionapp.base.usecase.BaseUseCase

import javax.inject.Inject

class IsGettingStartedShownUseCase @Inject constructor(private val repo: IOnboardingRepository) :
    BaseUseCase<Unit, Boolean>() {
    override fun execute(params: Unit): Boolean = repo.isGettingStartedShown
}
