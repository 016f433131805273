/*
 * Runs when the listening callbackFlow closes: logs the topic and unsubscribes the use case's main
 * listener from that screen share topic.
 */
package com.lenovo.hec.companionapp.messaging.domain

import android.util.Log

internal class AwaitCloseUnsubscribe(
    private val clientScreenShareTopic: String,
    private val useCase: ListenScreenSharingUseCase
) :
    Function0<Unit> {
    override operator fun invoke() {
        Log.d("LogSubscribe", "awaitClose unsubscribe ScreenShare topic:$clientScreenShareTopic")
        useCase.unsubscribeFromTopic(clientScreenShareTopic, useCase.listener)
    }

}
