/*
 * Stamps a screen-sharing state with the current time in whole seconds and then stores it in the
 * repository; a null state is stored as null, with no stamp.
 */
package com.lenovo.hec.companionapp.screenshare.domain

import com.lenovo.hec.companionapp.base.usecase.BaseUseCase
import com.lenovo.hec.companionapp.screenshare.domain.model.ScreenSharingState
import javax.inject.Inject
import timber.log.Timber

class SetScreenSharingStateUseCase @Inject constructor(
    private val repo: IScreenSharingStateRepository,
) : BaseUseCase<ScreenSharingState?, Unit>() {

    override fun execute(params: ScreenSharingState?) {
        // copy keeps every other field, and integer division drops the milliseconds, so 5999 ms
        // becomes 5.
        val stampedState = params?.copy(timeStamp = System.currentTimeMillis() / 1000)
        Timber.d("###: screenshare - set state $stampedState ")
        return repo.setScreenSharingState(stampedState)
    }
}
