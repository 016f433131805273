/*
 * Returns the stored screen-sharing state only while it is fresh, and clears it from storage once
 * it has expired.
 */
package com.lenovo.hec.companionapp.screenshare.domain

import com.lenovo.hec.companionapp.base.usecase.BaseUseCase
import com.lenovo.hec.companionapp.screenshare.domain.model.ScreenSharingState
import javax.inject.Inject
import timber.log.Timber

class CheckAndGetScreenSharingStateUseCase @Inject constructor(
    private val repo: IScreenSharingStateRepository
) : BaseUseCase<Unit, ScreenSharingState?>() {
    override fun execute(params: Unit): ScreenSharingState? {
        var state = repo.getScreenSharingState()
        if (state != null) {
            // Seconds, the same unit as the stored timeStamp.
            val currentTime = System.currentTimeMillis() / 1000
            // With timeStamp 1000 the state is kept through second 1030 and expires at 1031; a
            // missing timeStamp becomes Long.MAX_VALUE, and adding 30 wraps to a negative number,
            // so that state expires at once.
            if (currentTime > (state.timeStamp
                    ?: Long.MAX_VALUE) + LIFETIME
            ) { // state expired
                Timber.d("### checkScreenSharingState: state expired")
                state = null
                repo.setScreenSharingState(null)
            } else {
                Timber.d("### checkScreenSharingState: got state=$state")
            }
        }
        return state
    }

    companion object {
        private const val LIFETIME = 30L
    }
}
