/*
 * Declares topic messaging: sending payloads, subscribing listeners persistently or for a single
 * receipt, and unsubscribing. One single-receipt overload returns the payload as a String instead
 * of calling a listener.
 */
package com.lenovo.hec.app.platform.api

interface IAppMessageAPI {
    suspend fun send(topic: String, payload: String)
    suspend fun subscribeToTopic(topic: String, topicListener: TopicListener)
    suspend fun subscribeForOneReceive(topic: String, topicListener: TopicListener)
    suspend fun subscribeForOneReceive(topic: String): String
    suspend fun unsubscribeToTopic(topic: String, topicListener: TopicListener)
    fun updateCurrentDevice()
}
