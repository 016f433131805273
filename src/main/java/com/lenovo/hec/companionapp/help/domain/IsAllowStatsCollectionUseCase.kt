/*
 * Returns whether stats collection is allowed by asking the injected repository, with no caching
 * or added logic.
 */
package com.lenovo.hec.companionapp.help.domain

import com.lenovo.hec.companionapp.base.usecase.BaseUseCase
import javax.inject.Inject

class IsAllowStatsCollectionUseCase @Inject constructor(private val repo: IAllowStatsCollectionRepository): BaseUseCase<Unit, Boolean>() {

    override fun execute(params: Unit): Boolean {
        return repo.isAllowStatsCollection()
    }
}
