/*
 * Publishes file-transfer status to the host through PluginSDKApi.notify. Each method builds a
 * typed event, serializes it to JSON with the SDK's Gson and wraps it in a PluginEvent with the
 * correlation id, a literal event name and the plugin id. It then logs the event and calls notify.
 * Logging uses LogUtils.i(msg), which writes regardless of isLoggable, and it happens before
 * notify, so a "Posted" line appears whatever notify returns.
 */
package com.motorola.readyfor.plugin.filetransfer.notifyevents

import com.lenovo.hecplatform.sdk.plugin.Helpers.JsonUtils
import com.lenovo.hecplatform.sdk.plugin.messages.PluginEvent
import com.motorola.readyfor.plugin.filetransfer.PluginSDKApi
import com.motorola.readyfor.plugin.filetransfer.log.LogUtils
import com.motorola.readyfor.plugin.filetransfer.types.FileTransferAcceptEvent
import com.motorola.readyfor.plugin.filetransfer.types.FileTransferCompleteEvent
import com.motorola.readyfor.plugin.filetransfer.types.FileTransferFailedEvent
import com.motorola.readyfor.plugin.filetransfer.types.FileTransferInProgressEvent
import com.motorola.readyfor.plugin.filetransfer.types.eTransferFailedReason

object NotifyFileTransferEvents {

    // post the in progress event
    fun fileTransferProgressEvent(
        sdkApi: PluginSDKApi,
        correlationId: String,
        pluginId: String,
        totalBytes: Long,
        transferred: Long,
        numOfFiles: Int
    ) {
        // correlationId and pluginId appear both inside the JSON payload and on the PluginEvent
        // envelope.
        val fileTransferInProgressEvent = FileTransferInProgressEvent(
            correlationId,
            pluginId,
            totalBytes,
            transferred,
            numOfFiles
        )
        // The event name here is a string literal rather than a PluginEventType name.
        val event = PluginEvent(
            correlationId,
            "FileTransferInProgressEvent",
            pluginId,
            JsonUtils.getGson().toJson(fileTransferInProgressEvent)
        )
        LogUtils.i("Posted FileTransferInProgressEvent: $event, $fileTransferInProgressEvent")
        // The return value of notify is discarded here; only fileTransferAcknowledgementEvent
        // hands it back to its caller.
        sdkApi.notify(event)
    }

    fun fileTransferCompleteEvent(
        sdkApi: PluginSDKApi,
        correlationId: String,
        pluginId: String,
        totalBytes: Long,
        numOfFiles: Int
    ) {
        // Unlike the progress event, this one carries no transferred count, only totalBytes and
        // the file count.
        val fileTransferCompleteEvent = FileTransferCompleteEvent(
            correlationId,
            pluginId,
            totalBytes,
            numOfFiles
        )
        val event = PluginEvent(
            correlationId,
            "FileTransferCompleteEvent",
            pluginId,
            JsonUtils.getGson().toJson(fileTransferCompleteEvent)
        )
        LogUtils.i("Posted FileTransferCompleteEvent:$event, $fileTransferCompleteEvent")
        sdkApi.notify(event)
    }

    fun fileTransferFailedEvent(
        sdkApi: PluginSDKApi,
        correlationId: String,
        pluginId: String,
        reason: eTransferFailedReason,
        reasonDesc: String?
    ) {
        // The enum reason is sent as its toString() text, and reasonDesc may be null.
        val fileTransferFailedEvent = FileTransferFailedEvent(
            correlationId,
            pluginId,
            reason.toString(),
            reasonDesc
        )
        val event = PluginEvent(
            correlationId,
            "FileTransferFailedEvent",
            pluginId,
            JsonUtils.getGson().toJson(fileTransferFailedEvent)
        )
        LogUtils.i("Posted FileTransferFailedEvent:$event $fileTransferFailedEvent")
        sdkApi.notify(event)
    }

    fun fileTransferAcknowledgementEvent(
        sdkApi: PluginSDKApi,
        correlationId: String,
        pluginId: String,
        remoteDeviceId: String,
        remoteDeviceName: String,
        numOfFiles: Int
    ): Boolean {
        val fileTransferAcceptEvent = FileTransferAcceptEvent(
            correlationId,
            pluginId,
            remoteDeviceId,
            remoteDeviceName,
            numOfFiles
        )
        val event = PluginEvent(
            correlationId,
            "FileTransferAcceptEvent",
            pluginId,
            JsonUtils.getGson().toJson(fileTransferAcceptEvent)
        )
        LogUtils.i("Posted FileTransferAcceptEvent:$event, $fileTransferAcceptEvent")
        // Returns the result of notify, so the caller can act on it for the accept event.
        return sdkApi.notify(event)
    }
}
