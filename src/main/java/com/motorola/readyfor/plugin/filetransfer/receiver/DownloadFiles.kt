/*
 * Receives files from a remote device after a handshake. handleHandshakeRequest checks the remote
 * origin and the requested size and storage, stores the request, asks the local app to prompt the
 * user, and starts a timeout. The app's accept, reject or cancel command then arrives through the
 * execute methods. Accept fetches an X.509 certificate from the plugin SDK, sends a handshake
 * reply over MQTT and starts the transfer library, whose callbacks turn progress, completion and
 * failure into app events. The owner learns the outcome through OnDownloadFilesCallback:
 * onDownloadSuccess on completion, onDownloadFailed on the failure paths.
 */
package com.motorola.readyfor.plugin.filetransfer.receiver

import android.content.Context
import com.lenovo.hecplatform.sdk.plugin.Helpers.JsonUtils
import com.lenovo.hecplatform.sdk.plugin.messages.GetX509CertificateResponse
import com.lenovo.hecplatform.sdk.plugin.messages.MQTTMessagePayload
import com.lenovo.hecplatform.sdk.plugin.messages.MessageDestination
import com.lenovo.hecplatform.sdk.plugin.messages.MessageOrigin
import com.lenovo.hecplatform.sdk.plugin.types.CustomMessagePayload
import com.motorola.readyfor.plugin.filetransfer.PluginSDKApi
import com.motorola.readyfor.plugin.filetransfer.R
import com.motorola.readyfor.plugin.filetransfer.filetransferlib.FileTransferManager
import com.motorola.readyfor.plugin.filetransfer.filetransferlib.IFileTransferDownloadCallback
import com.motorola.readyfor.plugin.filetransfer.filetransferlib.IFileTransferLibrary
import com.motorola.readyfor.plugin.filetransfer.helpers.Constants
import com.motorola.readyfor.plugin.filetransfer.helpers.FileUtils
import com.motorola.readyfor.plugin.filetransfer.helpers.Utils
import com.motorola.readyfor.plugin.filetransfer.log.LogUtils
import com.motorola.readyfor.plugin.filetransfer.notifyevents.NotifyFileTransferEvents
import com.motorola.readyfor.plugin.filetransfer.notifyevents.NotifyPluginEvents
import com.motorola.readyfor.plugin.filetransfer.types.CommandResponseCode
import com.motorola.readyfor.plugin.filetransfer.types.FileTransferUserAckResponse
import com.motorola.readyfor.plugin.filetransfer.types.FileTransferUserCancelRequest
import com.motorola.readyfor.plugin.filetransfer.types.HandShakeRequest
import com.motorola.readyfor.plugin.filetransfer.types.HandShakeResponse
import com.motorola.readyfor.plugin.filetransfer.types.RemoteStopPluginRequest
import com.motorola.readyfor.plugin.filetransfer.types.eResponse
import com.motorola.readyfor.plugin.filetransfer.types.eTransferFailedReason
import java.util.Timer
import java.util.TimerTask
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Handles one download session; the private constructor means instances come only from Builder,
 * which checks that all three values are present.
 */
class DownloadFiles private constructor(private val mPluginSDK: PluginSDKApi,
                                        private val mPluginId: String,
                                        private val mCallback: OnDownloadFilesCallback)
{

    /**
     * Assigned only after the handshake passes validation; reading it or mHandShakeRequest before
     * that throws UninitializedPropertyAccessException.
     */
    private lateinit var mMessageOrigin: MessageOrigin
    /**
     * Source of the correlation id (ci), host (ip), port (pt), file count (nf) and total bytes
     * (tb) used by every later step.
     */
    private lateinit var mHandShakeRequest: HandShakeRequest

    /**
     * Created on the first progress callback and reused for the progress, complete and failure
     * events of one transfer; cancel requests must quote this exact id.
     */
    private var mProgressDownloadCorrelationId : String? = null
    /**
     * Set when the library reports it is ready and cleared on completion or failure;
     * stopDownloadFile calls the library only while this is non-null.
     */
    private var mDownloadRequestId: String? = null
    /**
     * Timer for the user's accept/reject answer; getNewTimer and cancelTimer keep at most one of
     * them alive.
     */
    private var mFileRequestTimer: Timer? = null

    /**
     * Resolved on first use, so no library instance is created until a download starts or a stop
     * finds a request id.
     */
    private val mFileTransferLibrary: IFileTransferLibrary by lazy{
        // use GO file transfer library.
        FileTransferManager.getFileTransferLibrary("go_library")
    }

    /**
     * Runs in order: origin check, size/storage check, storing the request, posting the user
     * prompt, and starting the reply timeout; each failing step returns early after reporting
     * failure.
     */
    fun handleHandshakeRequest(
        appContext: Context,
        handShakeRequest: HandShakeRequest,
        origin: MessageOrigin)
    {
        try{
            // An empty string means the origin is valid; any other value is the error text.
            var messageText: String = validateMessageOrigin(origin)
            //- Validate Message Origin data-
            if (messageText.isNotEmpty()){
                // Only a log entry and onDownloadFailed here, because no reply is sent to a remote
                // whose ids are missing.
                LogUtils.e("Message origin issue : "+messageText)
                mCallback.onDownloadFailed()
                return
            }

            //-Validate hand shake request (size,storage)
            messageText=validateHandshakeRequest(handShakeRequest)
            // The returned text is an eResponse name, such as FileSizeExceeded, and is sent back
            // to the remote as the handshake response.
            if (messageText.isNotEmpty())
            {
                LogUtils.e("Handshake validation fail message : "+messageText)
                //-send message to remote to indicate size,storage exceed error using correlation id
                sendHandshakeResponse(appContext, handShakeRequest.ci, origin, messageText)
                mCallback.onDownloadFailed()
                return
            }

            //- initialise local variable data with handshake request content
            this.mHandShakeRequest=handShakeRequest
            this.mMessageOrigin=origin

            //- send broad cast to application to show user for accepting the download request
            if (!NotifyFileTransferEvents.fileTransferAcknowledgementEvent(mPluginSDK,
                    handShakeRequest.ci,mPluginId,
                    mMessageOrigin.deviceId,mHandShakeRequest.dn,mHandShakeRequest.nf)){
                sendHandshakeResponse(appContext, mHandShakeRequest.ci, mMessageOrigin,
                    eResponse.UnKnown.name)
                LogUtils.i("Notification channel gave exception."+"Accept/Reject request could not be posted")
                mCallback.onDownloadFailed()
                return
            }
            // start the timer for timeout -90 seconds by default or as per input request
            LogUtils.i("FileRequestTimer start for ${handShakeRequest.to} seconds")
            // A timeout of 0 means "use the default": to = 0 gives 90 s (90000 ms), while to = 30
            // gives 30000 ms.
            var timeoutValue: Long = handShakeRequest.to
            if (handShakeRequest.to==0L) timeoutValue=90L
            // getNewTimer cancels any earlier timer first, so a repeated handshake leaves only the
            // newest timeout pending.
            val timer: Timer? =getNewTimer()
            if (timer!=null) {
                LogUtils.i("Start timer for receiving accept reject request")
                // The task runs on the Timer's own thread; it fires only if no accept, reject or
                // cancel call has cancelled the timer first.
                timer.schedule(object : TimerTask() {
                    override fun run() {
                        //- to do after timer expires
                        LogUtils.i("User has not responded to request. Dismiss and stop plugin")
                        // Tells the remote UserNotResponded, then posts a failure event carrying
                        // the handshake's correlation id and stops the plugin.
                        sendFailureHandshakeResponse(
                            appContext, eResponse.UserNotResponded.name,
                            handShakeRequest.ci,  eTransferFailedReason.GenericError,
                            eResponse.UserNotResponded.name
                        )
                    }
                }, TimeUnit.SECONDS.toMillis( timeoutValue))
            }
        }
        catch (ex:Exception)
        {
            // Any exception in the steps above lands here; a null ci is replaced by a random UUID
            // so the failure event still has an id.
            LogUtils.e("Exception in handling download handshakerequest is $ex")
            sendHandshakeResponse(appContext, handShakeRequest.ci, origin, eResponse.UnKnown.name)
            sendFailureAndStopPlugin(
                handShakeRequest.ci ?: UUID.randomUUID().toString(),
                eTransferFailedReason.GenericError, eResponse.UnKnown.name
            )
        }
    }

    /**
     * The timer is cancelled before anything else so the timeout cannot fire after the user has
     * answered. The remote receives UserAccepted only after the folder and certificate are known
     * to be usable.
     */
    suspend fun executeAcceptRequest(appContext: Context, context: String?){
        //- stop timer for request to receive response on yes/no
        cancelTimer()

        // This checks that a handshake was stored and that the command JSON carries the same
        // correlation id.
        if (!validateLocalCommandRequest(appContext, context))
            return

        //- Create and validate the download folder requested by the app
        val downloadFolder: String = createAndValidateDownloadFolder(appContext, context)
                ?: return

        //- get x509 certificate for communication
        try {
            val certs: GetX509CertificateResponse ? =
                mPluginSDK.getCertificate()
            // On invalid certificates, isCertsValid has already reported the failure.
            if (!isCertsValid(appContext, certs))
                return

            sendHandshakeResponse(appContext, mHandShakeRequest.ci, mMessageOrigin,
                eResponse.UserAccepted.name)
            // certs is non-null here because isCertsValid returns false for null. The reply send
            // runs in its own coroutine, so the download can start before that message has gone
            // out.
            startDownloadFile(downloadFolder,certs!!)
        }
        catch (ex : Exception){
            LogUtils.e(" Error getX509Cert: ${ex.localizedMessage}", ex)
            // A fresh random id is used for the failure event here instead of the handshake's ci.
            val corrId = UUID.randomUUID().toString()
            sendFailureHandshakeResponse(
                appContext, eResponse.InvalidCertificate.name, corrId,
                eTransferFailedReason.GenericError,
                appContext.getString(R.string.invalid_certificate)
            )
        }
    }

    /**
     * Uses the same validation as accept; on success it sends UserRejected and reports failure to
     * the owner without posting a failure event to the app.
     */
    fun executeRejectRequest(appContext: Context, context: String?){
        //- stop timer for request to receive response on yes/no
        cancelTimer()

        if (!validateLocalCommandRequest(appContext, context))
            return

        LogUtils.d("User Ack Response is  received for same correlationID")
        // send negative response to remote and stop the plugin
        sendHandshakeResponse(appContext, mHandShakeRequest.ci, mMessageOrigin,
            eResponse.UserRejected.name)
        mCallback.onDownloadFailed()
    }

    /**
     * Needs no stored handshake. It stops the transfer only when the request quotes the current
     * progress correlation id; otherwise it answers with an error command response.
     */
    fun executeCancelRequest(appContext: Context, context: String?){
        //- stop timer for request to receive response on yes/no
        cancelTimer()

        var message: String? = null
        // A null or empty command payload counts as an invalid cancel request.
        if (context == null || context.isEmpty()) {
            message = appContext.resources.getString(R.string.invalid_cancel_request)
        } else {
            val req: FileTransferUserCancelRequest? = try {
                JsonUtils.getGson().fromJson(context, FileTransferUserCancelRequest::class.java)
            } catch (e: Exception) {
                LogUtils.e("Error while deserialization $e")
                null
            }
            if (req != null) {
                LogUtils.d("Request correlationId ${req.correlationId}")
                // Example: before the first progress callback mProgressDownloadCorrelationId is
                // null, so any cancel falls through to the cid_mismatch error.
                if (mProgressDownloadCorrelationId != null &&
                    req.correlationId == mProgressDownloadCorrelationId
                ) {
                    LogUtils.d("Download CorrelationId ${mProgressDownloadCorrelationId}")
                    LogUtils.i("Execute cancel request :${mDownloadRequestId}")
                    stopDownloadFile()
                    // Cleared so that repeating the same cancel request reports a mismatch instead
                    // of stopping again.
                    mProgressDownloadCorrelationId = null
                } else {
                    message = appContext.resources.getString(R.string.cid_mismatch)
                }
            } else {
                message = appContext.resources.getString(R.string.invalid_cancel_request)
            }
        }

        if (message != null) {
            // The error response carries a new random id because the request's own id is either
            // missing or unmatched.
            val correlationId = UUID.randomUUID().toString()
            NotifyPluginEvents.pluginCommandResponseEvent(mPluginSDK, mPluginId, correlationId,
                CommandResponseCode.ERROR.name, message)
        }
    }

    /**
     * Valid only when the certificate, private key and issuing CA are non-empty and caChain is
     * neither null nor empty; otherwise it reports InvalidCertificate and returns false.
     */
    private fun isCertsValid(appContext: Context, certs: GetX509CertificateResponse?): Boolean {

        if (certs == null ||
            certs.x509Certificate.isEmpty() ||
            certs.privateKey.isEmpty() ||
            certs.issuingCa.isEmpty() ||
            certs.caChain.isNullOrEmpty()
        ) {
            // sending failure response back
            val corrId = UUID.randomUUID().toString()
            sendFailureHandshakeResponse(
                appContext, eResponse.InvalidCertificate.name, corrId,
                eTransferFailedReason.GenericError,
                appContext.getString(R.string.invalid_certificate)
            )
            return false
        }

        return true
    }

    private fun validateLocalCommandRequest(appContext: Context, context: String?): Boolean {
        var msg: String? = null
        when {
            // A missing handshake is checked before an empty payload, so a call with neither
            // reports invalid_handshake_request.
            !this::mHandShakeRequest.isInitialized -> msg =
                appContext.getString(R.string.invalid_handshake_request)

            context.isNullOrEmpty() -> msg = appContext.getString(R.string.empty_command_request)
        }

        return if (msg != null) {
            val corrId = UUID.randomUUID().toString()
            sendFailureHandshakeResponse(
                appContext, eResponse.UnKnown.name,
                corrId, eTransferFailedReason.GenericError, msg
            )
            false
        } else validateRequestCorrelationId(appContext, context!!)
    }

    /**
     * Checks the plugin id before the device id, so only the first problem is reported.
     */
    private fun validateMessageOrigin(origin: MessageOrigin): String {

        return when {
            origin.pluginId.isEmpty() -> {
                "Remote pluginid empty"
            }
            origin.deviceId.isEmpty() -> {
                "Remote deviceid empty"
            }
            else -> ""
        }
    }

    /**
     * The payload must parse as FileTransferUserAckResponse. A ci mismatch sends a failure
     * handshake and failure event. A parse failure sends UnKnown and calls onDownloadFailed
     * without an app event.
     */
    private fun validateRequestCorrelationId(appContext: Context, context: String): Boolean {
        val res = try {
            JsonUtils.getGson().fromJson(context, FileTransferUserAckResponse::class.java)
        } catch (ex: Exception) {
            LogUtils.e("Error while deserialization $ex")
            null
        }

        if(res!=null) {
            LogUtils.d("req.cid: ${mHandShakeRequest.ci} :  resp.cid ${res.correlationId}")
            // Example: stored ci "abc" with payload correlationId "abc" returns true; "abd" takes
            // the mismatch path below.
            if (mHandShakeRequest.ci == res.correlationId) {
                return true
            }

            sendFailureHandshakeResponse(
                appContext, eResponse.UnKnown.name,
                mHandShakeRequest.ci,  eTransferFailedReason.GenericError,
                appContext.resources.getString(R.string.cid_mismatch)
            )
        }
        else {
            LogUtils.e("user ack response is invalid")
            sendHandshakeResponse(appContext, mHandShakeRequest.ci, mMessageOrigin,
                eResponse.UnKnown.name)
            mCallback.onDownloadFailed()
        }

        return false
    }

    /**
     * executeAcceptRequest calls this without pickDefault, so there an app that sends no path hits
     * the empty-download-path failure instead of the default folder.
     */
    private fun createAndValidateDownloadFolder(appContext: Context, context: String?, pickDefault : Boolean = false):String?{
        val ack:FileTransferUserAckResponse? = when (context) {
            null -> {
                null
            }
            else -> {
                try {
                    // Unparseable JSON is treated the same as no payload.
                    JsonUtils.getGson().fromJson(context, FileTransferUserAckResponse::class.java)
                } catch (e: Exception) {
                    LogUtils.e("Error while deserialization $e")
                    null
                }
            }
        }
        val filePath: String = when {
            ack != null -> {
                LogUtils.d("File download path is ${ack.fileDownloadPath}")
                ack.fileDownloadPath
            } else -> {
                LogUtils.e("File download path is not available from app")
                ""
            }
        }

        val downloadFolder: String = when{
            // With no path, the fallback folder is used only when pickDefault is true; otherwise
            // the empty string leads to the failure below.
            filePath.isEmpty() -> {
                // create a sub folder
                if(pickDefault) FileUtils.createFolder(
                    Constants.DOWNLOAD_ABSOLUTE_PATH,
                    "Freestyle"
                )
                else ""
            }
            else -> {
                //create the folder structure if not present
                FileUtils.createFolder(filePath)
            }
        }

        val message: String = when {
            downloadFolder.isEmpty() -> {
                // send failure to remote.
                appContext.resources.getString(R.string.empty_download_path)
            }

            // Even a folder that was created is refused unless it lies on external storage.
            !Utils.isFilePathOnExternalStorage(downloadFolder) -> {
                // send failure to remote.
                appContext.resources.getString(R.string.invalid_download_path)
            }

            else -> {
                ""
            }
        }

        // On failure, the remote gets UnKnown and the app gets the specific reason text.
        if(message.isNotEmpty()){
            // send failure to remote.
            sendFailureHandshakeResponse(appContext, eResponse.UnKnown.name, mHandShakeRequest.ci,
                eTransferFailedReason.GenericError, message)
            return null
        }

        return downloadFolder
    }

    /**
     * Size is checked before storage, so a request that fails both reports FileSizeExceeded.
     */
    private fun validateHandshakeRequest(handShakeRequest: HandShakeRequest):String {
        //validate size of transfer and space available
        if (!Utils.validateSize(handShakeRequest.tb)) {
            return eResponse.FileSizeExceeded.name
        }
        if (!Utils.validateStorage(handShakeRequest.tb)) {
            return eResponse.StorageSpaceInsufficient.name
        }
        return ""
    }

    /**
     * With a null ci or origin the remote cannot be addressed, so only a local failure event is
     * posted and the plugin is stopped.
     */
    private fun sendHandshakeResponse(
        appContext: Context,
        correlationID: String?, origin: MessageOrigin?, response:String
    )
    {
        //- check if correlation id/origin is not available then send text message at file transfer app
        //- to indicate that cid is not available else send Handshake Response to remote
        if (correlationID==null || origin==null)
        {
            sendFailureAndStopPlugin(correlationID ?: UUID.randomUUID().toString(), eTransferFailedReason.GenericError,
                appContext.resources.getString(R.string.cid_handshake_unavailable))
            return
        }

        // The reply is JSON-encoded twice: HandShakeResponse inside CustomMessagePayload, which is
        // serialized again into the MQTT payload.
        val handshakeResponse=HandShakeResponse(correlationID, response)
        val customMessagePayload = CustomMessagePayload(
            "HandShakeResponse", JsonUtils.getGson().toJson(handshakeResponse))

        // Sends back to the device and plugin the request came from.
        val messageDestination = MessageDestination(
            "mqtt",  origin.deviceId, origin.pluginId)

        LogUtils.d("MessageDestination: $messageDestination, HandshakeResponse: $handshakeResponse")

        val mqttMessagePayload = MQTTMessagePayload("mqtt", JsonUtils.getGson().toJson(customMessagePayload))

        //Pass mqttmessage payload to  send this to remote device.
        CoroutineScope(Dispatchers.IO + Job()).launch {
            mPluginSDK.sendMessage(messageDestination, mqttMessagePayload)
        }
    }

    /**
     * The library connects using the host and port from the handshake and writes into the
     * validated folder; the callbacks below update the shared ids.
     */
    private fun startDownloadFile(downloadFolder: String, certResponse: GetX509CertificateResponse) {
        LogUtils.i("Download file start")

        //- start file receiver
        mFileTransferLibrary.downloadFile(mPluginSDK,mHandShakeRequest.ip,mHandShakeRequest.pt,
            downloadFolder,certResponse,mMessageOrigin.deviceId,
            object : IFileTransferDownloadCallback {
                // A new transfer discards any earlier progress id, so its events start a fresh
                // correlation.
                override fun onFileLibReady(requestId: String) {
                    mProgressDownloadCorrelationId = null
                    mDownloadRequestId = requestId
                }

                override fun onFileTransferProgress(
                    downloadState: Int, totalDownloadSize: Long,
                    downloadProgress: Long
                ) {
                    // Example: the first callback creates an id, and later callbacks reuse it, so
                    // every progress event of one transfer shares one correlation id.
                    if( mProgressDownloadCorrelationId == null){
                        mProgressDownloadCorrelationId = UUID.randomUUID().toString()
                    }
                    NotifyFileTransferEvents.fileTransferProgressEvent(mPluginSDK,
                        mProgressDownloadCorrelationId!!, mPluginId, totalDownloadSize,
                        downloadProgress, mHandShakeRequest.nf)
                }

                // Completion reuses the progress id, or a random one if no progress was ever
                // reported.
                override fun onFileTransferComplete(downloadedFileSize: Long) {
                    mDownloadRequestId = null
                    //Send notification to user
                    val corrId = mProgressDownloadCorrelationId ?: UUID.randomUUID().toString()
                    NotifyFileTransferEvents.fileTransferCompleteEvent(
                        mPluginSDK, corrId,
                        mPluginId, downloadedFileSize, mHandShakeRequest.nf
                    )
                    mCallback.onDownloadSuccess()
                }

                // The numeric failureReason is not passed on; the app always receives GenericError
                // with the library's message appended.
                override fun onFileTransferFailure(
                    failureReason: Int,
                    failureMessage: String
                ) {
                    mDownloadRequestId = null
                    val corrId = mProgressDownloadCorrelationId ?: UUID.randomUUID().toString()

                    //Send failure response to remote with correlation id.
                    sendFailureAndStopPlugin(
                        corrId, eTransferFailedReason.GenericError,
                        "Download failed $failureMessage"
                    )
                }
            })
    }

    /**
     * Replies to the remote with the stored handshake ci, while the app-side failure event uses
     * the correlationId passed in.
     */
    private fun sendFailureHandshakeResponse(
        appContext: Context,
        response: String, correlationId: String,
        reason: eTransferFailedReason, reasonMsg: String
    ) {
        sendHandshakeResponse(appContext, mHandShakeRequest.ci, mMessageOrigin, response)
        sendFailureAndStopPlugin(correlationId, reason, reasonMsg)
    }

    /*
         Sending Failed event to app and stop the service
     */
    private fun sendFailureAndStopPlugin(
        correlationID: String,
        failReason: eTransferFailedReason, failReasonDesc: String
    ) {
        //Notify failed event to application
        NotifyFileTransferEvents.fileTransferFailedEvent(
            mPluginSDK, correlationID, mPluginId, failReason,
            failReasonDesc
        )
        //stop plugin
        mCallback.onDownloadFailed()
    }

    /*
    This will send the response to remote about plugin busy as it is transferring files.
    Note: This wont stop the plugin as it is transferring valid files.
    */
    fun sendPluginBusyResponse(correlationID: String?, origin: MessageOrigin?) {
        //nothing is sent without correlation id or origin
        if (correlationID==null || origin==null)
            // Unlike sendHandshakeResponse, missing ids are simply ignored, and neither the
            // session state nor the owner callback is touched.
            return

        // Builds the same doubly encoded message as sendHandshakeResponse, so the remote can read
        // it with the same handshake parsing.
        val handshakeResponse=HandShakeResponse(correlationID, eResponse.PluginBusy.name)
        val customMessagePayload = CustomMessagePayload(
            "HandShakeResponse",
            JsonUtils.getGson().toJson(handshakeResponse)
        )

        val messageDestination = MessageDestination(
            "mqtt",  origin.deviceId, origin.pluginId)

        LogUtils.d("MessageDestination: $messageDestination, HandshakeResponse: $handshakeResponse")

        val mqttMessagePayload = MQTTMessagePayload("mqtt", JsonUtils.getGson().toJson(customMessagePayload))

        //Pass mqttmessage payload to  send this to remote device.
        CoroutineScope(Dispatchers.IO + Job()).launch {
            mPluginSDK.sendMessage(messageDestination, mqttMessagePayload)
        }
    }

    /**
     * Remote stop requests with any reason other than GenericError are ignored.
     */
    fun handleStopRemotePlugin(remoteStopPluginRequest: RemoteStopPluginRequest)
    {
        if (!(remoteStopPluginRequest.reason==eTransferFailedReason.GenericError.name))
            return

        //- handle only for Generic error reason -
        LogUtils.i("Generic Error remote stop plugin request received.")
        // If no transfer is running this does nothing, but the failure is still reported below.
        stopDownloadFile()

        //Send failed event to UI Layer and stop the plugin.
        val corrId = UUID.randomUUID().toString()
        // Uses the remote's description when present, otherwise a fixed text, with a new random
        // correlation id.
        sendFailureAndStopPlugin(
            corrId,
            eTransferFailedReason.GenericError,
            remoteStopPluginRequest.reasonDesc?: "Remote file transfer failed"
        )
    }

    /**
     * Does nothing before onFileLibReady or after completion or failure, since the request id is
     * null then.
     */
    fun stopDownloadFile()
    {
        // Stop receiving files and close the receiver port
        if (mDownloadRequestId != null) {
            LogUtils.i(" Stop downloading file and close port for ${mDownloadRequestId}")
            mFileTransferLibrary.stopDownload(mDownloadRequestId!!)
        }
    }

    /**
     * Never returns null; the nullable type only lets the caller's null check compile.
     */
    private fun getNewTimer() :Timer? {
        cancelTimer()
        mFileRequestTimer= Timer()
        return mFileRequestTimer
    }

    /**
     * Cancel drops the pending task and purge clears the cancelled task from the queue; with no
     * timer the call does nothing.
     */
    fun cancelTimer(){
        if(mFileRequestTimer != null) {
            mFileRequestTimer?.cancel()
            mFileRequestTimer?.purge()
            mFileRequestTimer = null
            LogUtils.i("User request timer cancelled")
        }
    }

    /*
        This Builder class will ensure valid data objects exist and instantiate the
        download scenario
     */
    class Builder{
        /**
         * Each field stays null until its setter is called.
         */
        private  var mPluginSDK : PluginSDKApi ? = null
        private  var mPluginId : String? = null
        private  var mCallback : OnDownloadFilesCallback? = null
        fun withPluginSDK(pluginSDK: PluginSDKApi):Builder {
            mPluginSDK = pluginSDK
            return this
        }

        fun withPluginId(pluginId: String):Builder {
            mPluginId = pluginId
            return this
        }

        fun withCallback(cb: OnDownloadFilesCallback):Builder {
            mCallback = cb
            return this
        }

        /**
         * Fields are checked in the order SDK, plugin id, callback, and the first missing one is
         * named in the IllegalArgumentException.
         */
        fun build():DownloadFiles {
            return DownloadFiles(
                mPluginSDK ?: throw IllegalArgumentException("PluginSdk missing"),
                mPluginId ?: throw  IllegalArgumentException("Plugin id missing"),
                mCallback ?: throw  IllegalArgumentException("callback missing")
            )
        }
    }

    /**
     * The owner's hooks: onDownloadSuccess is called from the completion callback, and
     * onDownloadFailed from the various failure paths, sometimes more than once per session.
     */
    interface  OnDownloadFilesCallback {
        fun onDownloadSuccess()
        fun onDownloadFailed()
    }
}
