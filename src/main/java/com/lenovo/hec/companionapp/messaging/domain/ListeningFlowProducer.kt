/*
 * Runs as the body of a callbackFlow for one screen share topic. It stores the producer scope on
 * the use case. It then subscribes the main listener to that topic and the ping listener to the
 * health topic, each right after unsubscribing the same pair.
 */
package com.lenovo.hec.companionapp.messaging.domain

import android.util.Log

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

internal class ListeningFlowProducer(
    private val clientScreenShareTopic: String, private val useCase: ListenScreenSharingUseCase
) : suspend (ProducerScope<Pair<BasePacket, String>>) -> Unit {

    override suspend operator fun invoke(producerScope: ProducerScope<Pair<BasePacket, String>>) {
        Log.d("LogSubscribe", "callbackFlow subscribe ScreenShare and Health topic:$clientScreenShareTopic")
        useCase.producer = producerScope

        // Screen share topic, resubscribed with the main listener
        useCase.repo.unsubscribeToTopic(clientScreenShareTopic, useCase.listener)
        useCase.repo.subscribeToTopic(clientScreenShareTopic, useCase.listener)

        // Health topic, resubscribed with the ping listener
        useCase.repo.unsubscribeToTopic("\$sys/health/connected_clients", useCase.pinglistener)
        useCase.repo.subscribeToTopic("\$sys/health/connected_clients", useCase.pinglistener)
        // Suspends until the flow closes, then unsubscribes only the screen share topic.
        producerScope.awaitClose(AwaitCloseUnsubscribe(clientScreenShareTopic, useCase))
    }

}
