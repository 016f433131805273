/*
 * Marks the getting-started step as shown by setting the repository flag to true. This use case
 * never clears the flag.
 */
package com.lenovo.hec.companionapp.onboarding

import com.lenovo.hec.companionapp.base.usecase.BaseUseCase

import javax.inject.Inject

class SetGettingStartedShownUseCase @Inject constructor(private val repo: IOnboardingRepository) :
    BaseUseCase<Unit, Unit>() {
    override fun execute(params: Unit) {
        repo.isGettingStartedShown = true
    }
}
