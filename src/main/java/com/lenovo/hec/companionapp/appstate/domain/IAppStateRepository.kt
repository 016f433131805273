/*
 * Contract for reading and switching whether app-state sharing has started.
 */
package com.lenovo.hec.companionapp.appstate.domain

interface IAppStateRepository {
    fun isSharingStartedState(): Boolean
    fun setStartSharingState()
    fun setStopSharingState()
}
