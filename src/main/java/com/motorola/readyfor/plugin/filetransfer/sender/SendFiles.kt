/*
 * Runs one outgoing file transfer, from a plugin command through to a completion or failure
 * report. handleSendRequest validates the command and the certificate, resolves the file URIs and
 * hands them to the transfer library, with this object as the library's callback. The library then
 * calls onFileLibReady, which checks the reported file list and sends a handshake request to the
 * remote plugin over MQTT. The remote answer arrives in handleHandshakeResponse, while progress
 * and outcome arrive through the library callbacks, and these paths end in OnSendFilesCallback.
 * remoteDeviceId, sendRequestId, progressSendCorrelationId and numberOfFiles are mutable state set
 * by earlier steps and read by later ones, so the calls depend on that order.
 */
package com.motorola.readyfor.plugin.filetransfer.sender

import android.content.Context
import android.net.Uri
import com.lenovo.hecplatform.sdk.plugin.Helpers.JsonUtils
import com.lenovo.hecplatform.sdk.plugin.messages.GetX509CertificateResponse
import com.lenovo.hecplatform.sdk.plugin.messages.MQTTMessagePayload
import com.lenovo.hecplatform.sdk.plugin.messages.MessageDestination
import com.lenovo.hecplatform.sdk.plugin.messages.MessageOrigin
import com.lenovo.hecplatform.sdk.plugin.types.CustomMessagePayload
import com.lenovo.hecplatform.sdk.plugin.types.PluginCommand
import com.motorola.readyfor.plugin.filetransfer.PluginSDKApi
import com.motorola.readyfor.plugin.filetransfer.R
import com.motorola.readyfor.plugin.filetransfer.filetransferlib.FileTransferManager
import com.motorola.readyfor.plugin.filetransfer.filetransferlib.IFileTransferLibrary
import com.motorola.readyfor.plugin.filetransfer.filetransferlib.IFileTransferSendCallback
import com.motorola.readyfor.plugin.filetransfer.helpers.FileUtils
import com.motorola.readyfor.plugin.filetransfer.helpers.JsonHelper
import com.motorola.readyfor.plugin.filetransfer.helpers.Utils
import com.motorola.readyfor.plugin.filetransfer.log.LogUtils
import com.motorola.readyfor.plugin.filetransfer.notifyevents.NotifyFileTransferEvents
import com.motorola.readyfor.plugin.filetransfer.notifyevents.NotifyPluginEvents
import com.motorola.readyfor.plugin.filetransfer.types.CommandResponseCode
import com.motorola.readyfor.plugin.filetransfer.types.FileTransferUserCancelRequest
import com.motorola.readyfor.plugin.filetransfer.types.HandShakeRequest
import com.motorola.readyfor.plugin.filetransfer.types.HandShakeResponse
import com.motorola.readyfor.plugin.filetransfer.types.RemoteStopPluginRequest
import com.motorola.readyfor.plugin.filetransfer.types.SendFileToRequest
import com.motorola.readyfor.plugin.filetransfer.types.eResponse
import com.motorola.readyfor.plugin.filetransfer.types.eTransferFailedReason
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONObject

/*
 * Sends files to a remote device: validates the plugin command, hands the files to the
 * file transfer library and exchanges handshake and stop messages with the remote plugin.
 */
class SendFiles private constructor(
        private val pluginSDK: PluginSDKApi,
        private val deviceId: String,
        private val pluginId: String,
        private val pluginCommand: PluginCommand,
        private val callback: OnSendFilesCallback,
): IFileTransferSendCallback {

    /**
     * Set by validateRequest from the command's first remote device and that device's first
     * plugin. handleSendRequest, sendHandShakeRequest and stopRemotePlugin read it with !!, so
     * they expect validation to have run first.
     */
    private var remoteDeviceId: String? = null
    private var remotePluginId: String? = null
    /**
     * Copied from the send request in handleSendRequest. sendHandShakeRequest refuses to send when
     * it is null or empty.
     */
    private var deviceName: String? = null
    /**
     * Correlation id shared by all progress events of one transfer. It is created on the first
     * progress callback and reused by the completion or failure event. A cancel request must carry
     * this id to stop a running transfer.
     */
    private var progressSendCorrelationId: String? = null
    /**
     * Library request id stored by onFileLibReady. While it is non-null, stopSendFiles has a
     * request to stop. It is cleared when the transfer completes, fails or is stopped.
     */
    private var sendRequestId: String? = null
    /**
     * Count of files accepted by validateAndGetFileDetails. It is sent in the handshake and with
     * every progress and completion event, and a value of zero blocks the handshake.
     */
    private var numberOfFiles: Int = 0
    //True while progress is being reported for an ongoing transfer
    private var transferInProgress = false

    // Get FileTransferLibrary from FileTransferManager
    private val fileTransferLibrary: IFileTransferLibrary by lazy {
        // Created on first use, so building a SendFiles does not touch FileTransferManager until
        // the library is actually needed.
        FileTransferManager.getFileTransferLibrary("go_library")
    }

    /**
     * Owner's view of the outcome. onSendSuccess follows library completion, and onSendFailed
     * follows any error response or transfer failure.
     */
    interface OnSendFilesCallback {
        fun onSendFailed()
        fun onSendSuccess()
    }

    /**
     * Collects the constructor arguments, and all five are required. build throws
     * IllegalArgumentException for the first missing one, checked in the order pluginSDK,
     * deviceId, pluginId, pluginCommand, callback.
     */
    class Builder {
        private var pluginSDK: PluginSDKApi? = null
        private var callback: OnSendFilesCallback? = null
        private var deviceId: String? = null
        private var pluginId: String? = null
        private var pluginCommand: PluginCommand? = null

        fun withPluginSDK(pluginSDK: PluginSDKApi): Builder {
            return apply {
                this.pluginSDK = pluginSDK
            }
        }

        fun withPluginId(pluginId: String): Builder {
            return apply {
                this.pluginId = pluginId
            }
        }

        fun withDeviceId(deviceId: String): Builder {
            return apply {
                this.deviceId = deviceId
            }
        }

        fun withPluginCommand(pluginCommand: PluginCommand): Builder {
            return apply {
                this.pluginCommand = pluginCommand
            }
        }

        fun withCallback(cb: OnSendFilesCallback): Builder {
            return apply {
                this.callback = cb
            }
        }

        fun build(): SendFiles {
            return SendFiles(
                pluginSDK = pluginSDK ?: throw IllegalArgumentException("PluginSdk missing"),
                deviceId = deviceId ?: throw IllegalArgumentException("Device id missing"),
                pluginId = pluginId ?: throw IllegalArgumentException("Plugin id missing"),
                pluginCommand = pluginCommand
                    ?: throw IllegalArgumentException("Plugin Command missing"),
                callback = callback ?: throw IllegalArgumentException("callback missing")
            )
        }
    }

    /**
     * Send file to the receiver
     *@param appContext as application Context
     */
     suspend fun handleSendRequest(appContext: Context): Boolean {
        // Returns false after any validation error or exception, each time after sending an error
        // command response and calling onSendFailed. True only means the library took the request;
        // the real result comes later through the callbacks.
        try {
            // Validation also stores remoteDeviceId and remotePluginId, which the sendFile call
            // below reads.
            val validateResponse = validateRequest(appContext)
            if (validateResponse.isNotEmpty()) {
                LogUtils.e("Validation failed: $validateResponse")
                //Send error response and stop plugin
                sendErrorPluginResponseAndStopPlugin(validateResponse)
                return false
            }

            // A missing certificate response, or an empty certificate, private key, issuing CA or
            // CA chain, fails with invalid_certificate.
            val x509Certificate = pluginSDK.getCertificate()
            val validateCertificate = validateCerts(appContext, x509Certificate)
            if (validateCertificate.isNotEmpty()) {
                LogUtils.e("Certificate Validation failed: $validateCertificate")
                //Send error response and stop plugin
                sendErrorPluginResponseAndStopPlugin(validateCertificate)
                return false
            }

            //Get file details from request
            val commandContext = pluginCommand.context ?: return false
            // validateRequest already checked this context with JsonHelper. Here it is parsed
            // again with Gson to read the URIs and the device name.
            val sendFileRequest = JsonUtils.getGson().fromJson(commandContext, SendFileToRequest::class.java)
            val fileList = mutableListOf<String>()
            // Step 1: Get file name from Uri
            sendFileRequest.uris.forEach {
                // Each URI is resolved to a file through FileUtils and passed on in its string
                // form. Anything thrown while resolving ends in the catch below.
                val uri = Uri.parse(it)
                val file = FileUtils.getFile(appContext, uri)
                LogUtils.d("FileName: $file")
                fileList.add(file.toString())
            }

            LogUtils.d("Number of files: ${fileList.size}")
            deviceName =  sendFileRequest.deviceName
            //Execute Send request
            fileTransferLibrary
                .sendFile(appContext, pluginSDK, fileList, deviceId, remoteDeviceId!!, x509Certificate!!, this)
        } catch (e: Exception) {
            // Any exception thrown above becomes the error reason, so the caller sees its message
            // in the command response.
            val errorMessage = "Error: ${e.localizedMessage}"
            LogUtils.e(errorMessage, e)
            //Send error response and stop plugin
            sendErrorPluginResponseAndStopPlugin(errorMessage)
            return false
        }
        return true
    }

    fun handleHandshakeResponse(
            messageOrigin: MessageOrigin,
            handShakeResponse: HandShakeResponse
    ) {
        // Only the response to this command is acted on. UserAccepted confirms the command with
        // OK, and every other status stops the transfer with an error response.
        LogUtils.i("HandshakeResponse from remote device: $handShakeResponse and message origin is $messageOrigin")
        //validate correlationId, Ignore if it is not equal to PluginCommand.correlationId
        if (handShakeResponse.correlationId != pluginCommand.correlationId) {
            LogUtils.e("Correlation Id not matching, ignoring this response")
            return
        }

        // For example, a status of UserRejected is sent back verbatim as the error reason. A
        // status string not listed here is reported as UnKnown instead.
        when (handShakeResponse.status) {
            eResponse.UserAccepted.name -> {
                NotifyPluginEvents.pluginCommandResponseEvent(pluginSDK, pluginId,
                        pluginCommand.correlationId,
                        CommandResponseCode.OK.name, eResponse.UserAccepted.name)
            }
            eResponse.PluginBusy.name, eResponse.UserRejected.name, eResponse.UserNotResponded.name,
            eResponse.FileSizeExceeded.name, eResponse.StorageSpaceInsufficient.name, eResponse.UnKnown.name,
            eResponse.InvalidCertificate.name -> {
                sendErrorPluginResponseAndStopPlugin(handShakeResponse.status)
            }
            else -> {
                // Any other status is reported as unknown
                sendErrorPluginResponseAndStopPlugin(eResponse.UnKnown.name)
            }
        }
    }

    fun executeCancelRequest(appContext: Context, context: String?) {
        //No transfer running yet: stop locally and ask the remote plugin to stop
        if (!transferInProgress) {
            // Before the first progress callback there is no progress correlation id to match, so
            // the cancel is applied without reading the context. The remote plugin is also asked
            // to stop.
            stopSendFiles()
            stopRemotePlugin(eTransferFailedReason.GenericError.name, 113,
                            "User triggered cancel request")
            progressSendCorrelationId = null
            return
        }
        // Set when the cancel cannot be applied. An error response with a fresh correlation id is
        // then sent, and the transfer keeps running.
        var errorReason: String? = null

        when {
            context.isNullOrEmpty() -> {
                errorReason = appContext.resources.getString(R.string.invalid_cancel_request)
            }
            else -> {
                val fileTransferUserCancelRequest : FileTransferUserCancelRequest? = JsonHelper.deserialize(context)
                if (fileTransferUserCancelRequest != null) {
                    LogUtils.d("request correlationId ${fileTransferUserCancelRequest.correlationId}")
                    // Only a cancel carrying the correlation id of the current progress events
                    // stops the transfer.
                    if (progressSendCorrelationId != null
                                    && fileTransferUserCancelRequest.correlationId == progressSendCorrelationId) {
                        LogUtils.d("SendCorrelationId $progressSendCorrelationId")
                        LogUtils.i("Execute cancel request for $sendRequestId")

                        //Stop connection
                        stopSendFiles()
                        // Cleared so that a later transfer's progress gets a new correlation id.
                        progressSendCorrelationId = null
                    } else {
                        errorReason = appContext.resources.getString(R.string.cid_mismatch)
                    }
                } else {
                    //Invalid request
                    errorReason = appContext.resources.getString(R.string.invalid_cancel_request)
                }
            }
        }
        if (errorReason != null) {
            //Error response, do not stop plugin
            NotifyPluginEvents.pluginCommandResponseEvent(pluginSDK, pluginId,
                    UUID.randomUUID().toString(),
                    CommandResponseCode.ERROR.name, errorReason)
        }
    }

    //Library related callbacks
    override fun onFileLibReady(appContext: Context, requestId: String, serverIp: String,
            port: Long, timeout: Long, requestInfo: String?) {
        // Called by the library once it can serve the files. The server address, port, timeout and
        // file list become the handshake that invites the remote side to fetch them.
        LogUtils.d("onFile lib ready callback")
        //Save the requestId, need to be used to stop file transfer.
        this.sendRequestId = requestId
        // The requestId is stored before this check so that stopSendFiles, called on the error
        // path, can still stop the library request.
        if (serverIp.isNullOrEmpty() || port <= 0 || requestInfo.isNullOrEmpty()) {
            val errorMessage = appContext.getString(R.string.internal_error)
            sendErrorPluginResponseAndStopPlugin(errorMessage)
            return
        }
        //Reset "correlationId" for progress notification
        progressSendCorrelationId = null
        //validate file names and extract first file name from array list
        val fileDetails = validateAndGetFileDetails(appContext, requestInfo)
        // An empty first name means a filename failed validation and an error response was already
        // sent, so no handshake follows.
        val firstFileName = fileDetails.first
        val totalFileSize = fileDetails.second
        if (firstFileName.isNotEmpty()) {
            //Send Handshake request to Remote device
            CoroutineScope(Dispatchers.IO + Job()).launch {
                // sendHandShakeRequest suspends, so it runs in a new IO-dispatched scope. This
                // object keeps no reference to that scope and never cancels it.
                sendHandShakeRequest(appContext, serverIp, port, timeout, firstFileName, totalFileSize)
            }
        }
    }

    /**
     * Returns an empty string when valid, the same convention validateRequest uses. Callers treat
     * any non-empty result as the error text.
     */
    private  fun validateCerts(appContext: Context, x509Certificate: GetX509CertificateResponse?): String {
        if (x509Certificate == null || x509Certificate.x509Certificate.isNullOrEmpty()
                || x509Certificate.privateKey.isNullOrEmpty()
                || x509Certificate.issuingCa.isNullOrEmpty() || x509Certificate.caChain.isNullOrEmpty()) {
            return appContext.resources.getString(R.string.invalid_certificate)
        }
        return ""
    }

    /**
     * Returns the message of the first failing check, or an empty string. As a side effect it sets
     * remoteDeviceId and remotePluginId, which later steps depend on.
     */
    private fun validateRequest(appContext: Context): String {
        // PluginCommand.withDevices
        val remoteDevices  = pluginCommand.withDevices
        if (remoteDevices == null) {
            return appContext.resources.getString(R.string.empty_remote_device)
        }

        // PluginCommand.devicesPlugins
        val remoteDevicePlugins  = pluginCommand.devicesPlugins
        if (remoteDevicePlugins == null) {
            return appContext.resources.getString(R.string.no_connection_remote_plugin)
        }

        //Get remoteDeviceId for sending message
        remoteDeviceId = remoteDevices.first()
        // The first listed device is the target. Its id then keys devicesPlugins, and that
        // device's first plugin becomes the target plugin.
        if (remoteDeviceId.isNullOrEmpty()) {
            return appContext.resources.getString(R.string.empty_remote_deviceId)
        }

        //Get remotePluginId for sending message
        remotePluginId = remoteDevicePlugins[remoteDeviceId]?.first()
        if (remotePluginId.isNullOrEmpty()) {
            return appContext.resources.getString(R.string.empty_remote_pluginId)
        }

        // Command context
        val commandContext = pluginCommand.context
        if (commandContext.isNullOrEmpty()) {
            return appContext.resources.getString(R.string.empty_context)
        }

        //Get file details from request
        val fileRequest = JsonHelper.deserialize<SendFileToRequest>(commandContext)
        fileRequest ?: return appContext.resources.getString(R.string.invalid_context)
        // A request with no URIs fails here, so handleSendRequest never passes an empty list to
        // the library.
        if (fileRequest.uris.isNullOrEmpty()) {
            return appContext.resources.getString(R.string.empty_file_list)
        }
        return ""
    }

    /**
     * Reads requestInfo as an object whose "file" array holds name and size entries. For a.txt of
     * 100 bytes and b.txt of 250 bytes, starting from zero, it returns ("a.txt", 350) and leaves
     * numberOfFiles at 2. The first name that fails Utils.validateFilename resets the count, sends
     * an error response and returns ("", 0).
     */
    private fun validateAndGetFileDetails(appContext: Context, requestInfo: String): Pair<String, Long> {
        val jsonFileDataArray = JSONObject(requestInfo).getJSONArray("file")
        var fileName = ""
        var totalFileSize = 0L
        for (i in 0 until jsonFileDataArray.length()) {
            val jsonFileData = jsonFileDataArray.getJSONObject(i)
            val fileNameStr = jsonFileData.getString("name")
            val fileSize = jsonFileData.getLong("size")
            LogUtils.d("FileName: $fileNameStr and fileSize $fileSize bytes")
            totalFileSize += fileSize
            LogUtils.d("Total fileSize $totalFileSize bytes")
            val (validateStatus, errorMessage) = Utils.validateFilename(appContext, fileNameStr)
            if (!validateStatus) {
                numberOfFiles = 0
                sendErrorPluginResponseAndStopPlugin(errorMessage)
                return Pair("", 0L)
            }
            // The name is kept only when this is the first counted file, so it becomes the name
            // sent in the handshake.
            numberOfFiles++
            if (numberOfFiles == 1) {
                fileName = fileNameStr
            }
        }
        return Pair(fileName, totalFileSize)
    }

    /**
     * Each progress call marks the transfer as running. This switches executeCancelRequest from
     * stopping right away to checking the correlation id.
     */
    override fun onFileTransferProgress(type: Int, totalSize: Long, completedSize: Long) {
        transferInProgress = true
        // Created on the first progress call and reused for every later one, so the receiver can
        // group the events.
        progressSendCorrelationId = progressSendCorrelationId  ?: UUID.randomUUID().toString()
        NotifyFileTransferEvents.fileTransferProgressEvent(pluginSDK,
                progressSendCorrelationId!!,
                pluginId, totalSize, completedSize, numberOfFiles)
    }

    override fun onFileTransferComplete(totalSize: Long) {
        transferInProgress = false
        // Clearing the request id makes a later stopSendFiles do nothing for this finished
        // transfer.
        sendRequestId = null
        // Reuse the progress correlation id, or create one if no progress was reported
        val correlationId = progressSendCorrelationId ?: UUID.randomUUID().toString()
        NotifyFileTransferEvents.fileTransferCompleteEvent(pluginSDK, correlationId,
                pluginId, totalSize, numberOfFiles)
        callback.onSendSuccess()
    }

    override fun onFileTransferFailure(code: Int, reason: String?) {
        transferInProgress = false
        sendRequestId = null
        // Reuse the progress correlation id, or create one if no progress was reported
        val correlationId = progressSendCorrelationId ?: UUID.randomUUID().toString()
        // The library's code is not forwarded. Every failure is reported as GenericError, with the
        // library's reason appended to the text.
        val errorMessage = "Send failed $reason"
        sendFailureAndStopPlugin(correlationId, eTransferFailedReason.GenericError, errorMessage)
    }

    /**
     * Used by every validation, handshake and internal error path. It stops any library request,
     * then answers the original command's correlation id with ERROR and the given reason.
     */
    private fun sendErrorPluginResponseAndStopPlugin(reason: String) {
        //Stop sending files and end plugin
        stopSendFiles()
        NotifyPluginEvents.pluginCommandResponseEvent(pluginSDK, pluginId,
            pluginCommand.correlationId,
            CommandResponseCode.ERROR.name, reason)
        callback.onSendFailed()
    }

    /**
     * Unlike sendErrorPluginResponseAndStopPlugin, it sends a transfer-failed event instead of a
     * command response and does not call stopSendFiles.
     */
    private fun sendFailureAndStopPlugin(correlationId: String,
                                         reason: eTransferFailedReason, reasonDesc: String) {
        //Report the failed transfer and end plugin, used by onFileTransferFailure
        NotifyFileTransferEvents.fileTransferFailedEvent(pluginSDK, correlationId,
                pluginId, reason, reasonDesc)
        callback.onSendFailed()
    }

    private suspend fun sendHandShakeRequest(appContext: Context, serverIp: String, port: Long, timeout: Long,
                                             firstFileName: String, totalFileSize: Long) {
        // The handshake reuses the command's correlation id, which is the id
        // handleHandshakeResponse matches the reply against.
        val correlationId = pluginCommand.correlationId
        // A numberOfFiles of zero means no file passed validation, so there is nothing to offer
        // the remote side.
        if (numberOfFiles == 0 || deviceName.isNullOrEmpty()) {
            val errorMessage = appContext.getString(R.string.internal_error)
            sendErrorPluginResponseAndStopPlugin(errorMessage)
            return
        }
        // CustomMessagePayload
        val handshakeRequest = HandShakeRequest(
            correlationId,
            firstFileName, serverIp, port, totalFileSize, numberOfFiles, timeout, deviceName!!)
        // The request is serialized to JSON inside a custom payload, and that payload is
        // serialized again as the MQTT message body.
        val customMessage = CustomMessagePayload("HandShakeRequest",
            JsonUtils.getGson().toJson(handshakeRequest))

        // MessageDestination
        val destination = MessageDestination("mqtt",
            remoteDeviceId!!,
            remotePluginId!!)

        LogUtils.d("Destination: $destination, HandshakeRequest: $handshakeRequest")
        val payload = MQTTMessagePayload("mqtt", JsonUtils.getGson().toJson(customMessage))
        // A false result means the handshake was not delivered, so the transfer is stopped with
        // internal_error.
        val sendStatus = pluginSDK.sendMessage(destination, payload)
        if (!sendStatus) {
            //Send error response and stop plugin
            val errorMessage = appContext.getString(R.string.internal_error)
            sendErrorPluginResponseAndStopPlugin(errorMessage)
        }
    }

    /**
     * Answers another sender's handshake with PluginBusy while this transfer runs, addressed to
     * that sender's origin. Nothing is sent if either argument is null.
     */
    fun sendPluginBusyResponse(correlationID: String?,
                               origin: MessageOrigin?) {
        LogUtils.i("Plugin is busy in sending files. Can not process request")
        //Send reject response to remote device
        if (correlationID != null && origin != null) {
            //CustomMessagePayload
            val handShakeResponse = HandShakeResponse(correlationID,
                    eResponse.PluginBusy.name)
            val customMessage = CustomMessagePayload("HandShakeResponse",
                    JsonUtils.getGson().toJson(handShakeResponse))

            //MessageDestination
            val remoteDeviceId = origin.deviceId
            val remotePluginId = origin.pluginId

            val destination = MessageDestination("mqtt",
                remoteDeviceId, remotePluginId)

            LogUtils.d("MessageDestination: $destination, HandshakeResponse: $handShakeResponse")
            val payload = MQTTMessagePayload("mqtt",
                JsonUtils.getGson().toJson(customMessage))
            // The send result is not checked. The message goes out on its own IO scope without
            // blocking the caller.
            CoroutineScope(Dispatchers.IO + Job()).launch {
                pluginSDK.sendMessage(destination, payload)
            }
        }
    }

    /**
     * Does nothing when no request id is stored, so repeated calls stop the library request only
     * once.
     */
    fun stopSendFiles() {
        sendRequestId?.let {
            LogUtils.i("Stop sending file and close port for $sendRequestId")
            fileTransferLibrary.stopSendFiles(it)
            sendRequestId = null
        }
    }

    /**
     * Tells the remote plugin to stop, using a fresh correlation id because it replies to no
     * earlier message. The send runs on its own IO scope, and only its status is logged.
     */
    private fun stopRemotePlugin(reason: String, reasonCode: Int, reasonDesc: String) {

        //CustomMessagePayload
        val remoteStopPluginRequest = RemoteStopPluginRequest(UUID.randomUUID().toString(),
                reason, reasonCode, reasonDesc)

        val customMessage = CustomMessagePayload("RemoteStopPluginRequest",
                JsonUtils.getGson().toJson(remoteStopPluginRequest))

        //MessageDestination
        val messageDestination = MessageDestination("mqtt", remoteDeviceId!!,
                remotePluginId!!)
        LogUtils.d("Destination: $messageDestination, RemoteStopPluginRequest: $remoteStopPluginRequest")

        //Create MQTTMessage
        val mqttMessage = MQTTMessagePayload("mqtt", JsonUtils.getGson().toJson(customMessage))
        CoroutineScope(Dispatchers.IO + Job()).launch {
            val mqttStatus = pluginSDK.sendMessage(messageDestination, mqttMessage)
            LogUtils.i("Remote stop request mqtt message sent: $mqttStatus")
        }
    }
}
