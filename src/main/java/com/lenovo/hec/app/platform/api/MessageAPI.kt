/*
 * Declares suspending publish, subscribe and unsubscribe calls on named topics, each returning a
 * single success-or-error response rather than a flow.
 */
package com.lenovo.hec.app.platform.api

interface MessageAPI {

    suspend fun publishMessage(topicName: String, payload: String): APIResponse<Unit>

    suspend fun unsubscribeFromTopic(topicName: String, topicListener: TopicListener): APIResponse<Unit>

    suspend fun subscribeToTopic(topicName: String, topicListener: TopicListener): APIResponse<Unit>
}
