/*
 * Declares reading and writing of one optional ScreenSharingState, where the setter also accepts
 * null.
 */
package com.lenovo.hec.companionapp.screenshare.domain

import com.lenovo.hec.companionapp.screenshare.domain.model.ScreenSharingState

interface IScreenSharingStateRepository {
    fun getScreenSharingState(): ScreenSharingState?
    fun setScreenSharingState(state: ScreenSharingState?)
}
