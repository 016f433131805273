package com.lenovo.hec.companionapp.messaging.domain

import timber.log.Timber

/**
 * Logs received screen-share connection results.
 * Used as the onEach action of the listening flow in [ListenScreenSharingUseCase].
 */
internal suspend fun logConnectionResult(info: ScreenShareConnectionInfo) {
    // The data class toString prints every field, so this logs the full connection info at error
    // level.
    Timber.e("###: onEach connection result: $info")
}
