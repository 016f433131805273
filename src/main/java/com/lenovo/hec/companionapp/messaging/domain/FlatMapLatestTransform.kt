/*
 * Turns each id/connected pair into a flow of screen share info and keeps the use case's topic
 * state in step. When connected, it unsubscribes the old topic if it differs, records the new one
 * and emits from a fresh listening flow. When disconnected, it unsubscribes both topics if one was
 * recorded and emits nothing.
 */
package com.lenovo.hec.companionapp.messaging.domain

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow

import timber.log.Timber

class FlatMapLatestTransform(private val useCase: ListenScreenSharingUseCase) {
    suspend operator fun invoke(collector: FlowCollector<ScreenShareConnectionInfo?>, value: Pair<String?, Boolean>) {
        val id = value.first
        val connected = value.second
        Timber.e("#### SHARE id=%s, connected = %s, old topic=%s", id, connected, useCase.oldClientScreenShareTopic)
        // A null id is formatted as the text null inside the topic.
        val clientScreenShareTopic = String.format("\\loc\\groupid\\%s\\screenshare\\notifications", id)

        // A null id leaves the last known id in place.
        if (id != null) {
            useCase.lastDeviceId = id
        }

        val result = if (connected) {
            if (useCase.oldClientScreenShareTopic != clientScreenShareTopic) {
                useCase.unsubscribeFromTopic(useCase.oldClientScreenShareTopic, useCase.listener)
            }
            useCase.oldClientScreenShareTopic = clientScreenShareTopic
            useCase.createListeningFlowNew(clientScreenShareTopic)
        } else {
            if (useCase.oldClientScreenShareTopic != null) {
                useCase.unsubscribeFromTopic(useCase.oldClientScreenShareTopic, useCase.listener)
                useCase.unsubscribeFromTopic(clientScreenShareTopic, useCase.listener)
            }
            flow<ScreenShareConnectionInfo?>(CreateFlowCollectorLambda())
        }
        collector.emitAll(result)
    }

}
