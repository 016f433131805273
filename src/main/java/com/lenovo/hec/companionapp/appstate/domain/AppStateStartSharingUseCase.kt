/*
 * Marks app-state sharing as started by calling the repository setter; it takes no input and
 * returns nothing.
 */
package com.lenovo.hec.companionapp.appstate.domain

import com.lenovo.hec.companionapp.base.usecase.BaseUseCase

import javax.inject.Inject

class AppStateStartSharingUseCase @Inject constructor(
    private val repo: IAppStateRepository
) : BaseUseCase<Unit, Unit>() {

    override fun execute(params: Unit) {
        repo.setStartSharingState()
    }
}
