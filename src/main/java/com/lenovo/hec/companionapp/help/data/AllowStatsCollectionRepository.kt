/*
 * Keeps the stats-collection consent flag as a boolean in the injected SharedPreferences under a
 * single key.
 */
package com.lenovo.hec.companionapp.help.data

import android.content.SharedPreferences
import com.lenovo.hec.companionapp.help.domain.IAllowStatsCollectionRepository
import javax.inject.Inject

class AllowStatsCollectionRepository @Inject constructor(private val preferences: SharedPreferences) : IAllowStatsCollectionRepository {

    companion object {
        const val ALLOW_STATS_COLLECTION = "allow_stats_collection"
    }

    override fun isAllowStatsCollection(): Boolean {
        // Returns false until a value has been written, so consent starts off.
        return preferences.getBoolean(ALLOW_STATS_COLLECTION, false)
    }

    override fun setAllowStatsCollection(value: Boolean) {
        // apply() writes to disk in the background, but the in-memory value is updated at once, so
        // an immediate read sees it.
        preferences.edit().putBoolean(ALLOW_STATS_COLLECTION, value).apply()
    }
}
