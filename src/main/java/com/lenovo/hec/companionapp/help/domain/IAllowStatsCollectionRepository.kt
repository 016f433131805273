/*
 * Declares the read and write contract for the stats-collection consent flag.
 */
package com.lenovo.hec.companionapp.help.domain

interface IAllowStatsCollectionRepository {
    fun isAllowStatsCollection(): Boolean
    fun setAllowStatsCollection(value: Boolean)
}
