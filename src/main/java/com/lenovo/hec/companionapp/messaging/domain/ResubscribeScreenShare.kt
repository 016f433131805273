package com.lenovo.hec.companionapp.messaging.domain

import android.util.Log
import kotlinx.coroutines.sync.withLock

/**
 * Resubscribes to the screen-share topic (unsubscribe + subscribe) under mutex.
 * Run by the ping listener of [ListenScreenSharingUseCase].
 *
 * @param useCase Used for mutex, repository, and listener access.
 * @param clientScreenShareTopic The topic to resubscribe.
 */
internal suspend fun resubscribeScreenShareTopic(
    useCase: ListenScreenSharingUseCase,
    clientScreenShareTopic: String,
) {
    // Holding the mutex across both calls keeps other users of the same mutex from running between
    // the unsubscribe and the subscribe.
    useCase.mutex.withLock {
        Log.w("LogSubscribe", "pingListener - Resubscribe ScreenShare topic.")
        useCase.repo.unsubscribeToTopic(clientScreenShareTopic, useCase.listener)
        useCase.repo.subscribeToTopic(clientScreenShareTopic, useCase.listener)
    }
}
