/*
 * Saves the given stats-collection consent value through the injected repository, passing the
 * boolean on unchanged.
 */
package com.lenovo.hec.companionapp.help.domain

import com.lenovo.hec.companionapp.base.usecase.BaseUseCase
import javax.inject.Inject

class SetAllowStatsCollectionUseCase @Inject constructor(private val repo: IAllowStatsCollectionRepository): BaseUseCase<Boolean, Unit>() {

    override fun execute(params: Boolean) {
        repo.setAllowStatsCollection(params)
    }
}
