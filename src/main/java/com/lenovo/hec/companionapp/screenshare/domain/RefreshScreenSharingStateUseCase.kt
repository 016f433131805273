/*
 * Resets the stored state's timestamp to now, optionally overriding serverId and isAudioEnabled
 * from params; when nothing is stored, it writes null back.
 */
package com.lenovo.hec.companionapp.screenshare.domain

import com.lenovo.hec.companionapp.base.usecase.BaseUseCase
import com.lenovo.hec.companionapp.screenshare.domain.model.ScreenSharingState
import javax.inject.Inject

class RefreshScreenSharingStateUseCase @Inject constructor(
    private val repo: IScreenSharingStateRepository
) : BaseUseCase<ScreenSharingState?, Unit>() {

    override fun execute(params: ScreenSharingState?) {
        var state = repo.getScreenSharingState()
        if (state != null) {
            // A null params, or any null field in it, keeps the stored value, and the new
            // timestamp restarts the 30-second window used by
            // CheckAndGetScreenSharingStateUseCase.
            state = state.copy(
                serverId = params?.serverId ?: repo.getScreenSharingState()!!.serverId,
                isAudioEnabled = params?.isAudioEnabled
                    ?: repo.getScreenSharingState()!!.isAudioEnabled,
                timeStamp = System.currentTimeMillis() / 1000
            )
        }
        repo.setScreenSharingState(state)
    }
}
