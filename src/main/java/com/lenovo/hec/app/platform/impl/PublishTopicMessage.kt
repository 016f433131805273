/*
 * Publishes a message to a topic through the SDK and logs it; a null topic is skipped.
 */
package com.lenovo.hec.app.platform.impl

import android.util.Log

suspend fun AppSDKApiImpl.publishTopicMessage(topic: String?, message: String) {
    // A null topic is silently ignored.
    if (topic == null) {
        return
    }
    mHecAppSDK.publishMessage(topic, message)
    Log.e("AppSDKApiImpl", "publish topic: $topic, message: $message")
}
