/*
 * Stores one ScreenSharingState as Gson JSON under a single SharedPreferences key, and parses it
 * back on read.
 */
package com.lenovo.hec.companionapp.screenshare.data

import android.content.SharedPreferences
import com.google.gson.Gson
import com.lenovo.hec.companionapp.screenshare.domain.IScreenSharingStateRepository
import com.lenovo.hec.companionapp.screenshare.domain.model.ScreenSharingState
import javax.inject.Inject

class ScreenSharingStateRepository @Inject constructor(
    private val preferences: SharedPreferences
) : IScreenSharingStateRepository {

    private val gson = Gson()

    override fun getScreenSharingState(): ScreenSharingState? {
        // Yields null when the key is absent, and also when the stored text is the JSON null,
        // which fromJson turns into null.
        return if (preferences.contains(SCREEN_SHARING_STATE)) {
            val json = preferences.getString(SCREEN_SHARING_STATE, null)
            json?.let {
                gson.fromJson(json, ScreenSharingState::class.java)
            }
        } else null
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background.
     */
    override fun setScreenSharingState(state: ScreenSharingState?) {
        val json = gson.toJson(state)
        if (json == null)
            preferences.edit().remove(SCREEN_SHARING_STATE).apply()
        else
            preferences.edit().putString(SCREEN_SHARING_STATE, json).apply()
    }

    companion object {
        private const val SCREEN_SHARING_STATE = "screen_sharing_state"
    }
}
