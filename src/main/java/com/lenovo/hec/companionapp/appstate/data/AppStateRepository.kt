/*
 * Keeps a single in-memory flag saying whether app-state sharing has started. The two setters
 * switch it and log the new value, and the getter reads it back.
 */
package com.lenovo.hec.companionapp.appstate.data

import com.lenovo.hec.companionapp.appstate.domain.IAppStateRepository

import javax.inject.Inject
import javax.inject.Singleton

import timber.log.Timber

@Singleton
class AppStateRepository @Inject constructor() : IAppStateRepository {

    /**
     * Starts false at each process start, because the flag lives only in memory.
     */
    private var _isSharingStarted = false

    override fun isSharingStartedState(): Boolean {
        return _isSharingStarted
    }

    override fun setStartSharingState() {
        _isSharingStarted = true.also { Timber.d("###: start sharing app state = $it") }
    }

    override fun setStopSharingState() {
        _isSharingStarted = false.also { Timber.d("###: start sharing app state = $it") }
    }
}
