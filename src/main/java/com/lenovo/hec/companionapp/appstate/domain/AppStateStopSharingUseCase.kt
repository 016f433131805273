/*
 * Marks app-state sharing as stopped through the repository; calling it while already stopped
 * leaves the flag false.
 */
package com.lenovo.hec.companionapp.appstate.domain

import com.lenovo.hec.companionapp.base.usecase.BaseUseCase

import javax.inject.Inject

class AppStateStopSharingUseCase @Inject constructor(
    private val repo: IAppStateRepository
) : BaseUseCase<Unit, Unit>() {

    override fun execute(params: Unit) {
        repo.setStopSharingState()
    }
}
