/*
 * Bridges the plugin's send and download requests to the Api library. Each operation builds a
 * request from its arguments and the certificate, serializes it to JSON with Gson, and passes it
 * to Api with an anonymous callback. That callback relays the library's progress, failure and
 * completion events to the plugin's own callback interface. On the send side, onRequest stores the
 * request id and info in locals that onReady later reads. In both directions, TLS validation
 * blocks the library's calling thread on the suspending PIN check for the remote device id.
 */
package com.motorola.readyfor.plugin.filetransfer.filetransferlib

import android.content.Context

import api.Api
import api.FilesDownloadCallback
import api.FilesSendCallback

import com.lenovo.hecplatform.sdk.plugin.Helpers.JsonUtils
import com.lenovo.hecplatform.sdk.plugin.messages.GetX509CertificateResponse
import com.motorola.readyfor.plugin.filetransfer.PluginSDKApi
import com.motorola.readyfor.plugin.filetransfer.filetransferlib.types.FileDownloadRequest
import com.motorola.readyfor.plugin.filetransfer.filetransferlib.types.FileSendRequest
import com.motorola.readyfor.plugin.filetransfer.helpers.ConnectivityUtils
import com.motorola.readyfor.plugin.filetransfer.log.LogUtils

import kotlinx.coroutines.runBlocking

class FileTransferGoLibraryImpl : IFileTransferLibrary {
    private val tag = "FTP:GoLibImpl"

    override fun sendFile(
        appContext: Context,
        sdkApi: PluginSDKApi,
        shareFiles: List<String>,
        sourceDeviceId: String,
        remoteDeviceId: String,
        certificate: GetX509CertificateResponse,
        callback: IFileTransferSendCallback
    ) {

        LogUtils.i("sendFile")
        val cacheDir = appContext.cacheDir.toString()
        val myIpAddress = ConnectivityUtils.getMyIpAddress(appContext)
        // Both locals are captured by the send callback below and belong to this one sendFile
        // call. onRequest writes them and onReady reads them, so a later call to onRequest
        // overwrites the earlier values.
        var mRequestInfo: String? = null
        var mRequestId: String? = null
        LogUtils.d("Final Values ${shareFiles} senderName $sourceDeviceId cacheDir $cacheDir currentIp $myIpAddress", )
        // Create a request object and trigger send files to start from library
        val request = FileSendRequest (
            shareFiles.toTypedArray(),
            cacheDir,
            myIpAddress,
            sourceDeviceId,
            1,
            certificate.x509Certificate,
            certificate.privateKey,
            certificate.caChain!!.toTypedArray(),
            certificate.issuingCa
        )
        // If certificate.caChain is null, the !! above throws a NullPointerException while the
        // request is being built. In that case nothing is serialized and Api is never called.
        val jsonRequest: String = JsonUtils.getGson().toJson(request)

        Api.fileSharing_FilesSendRequest(jsonRequest, object : FilesSendCallback {
            override fun onStart(requestId: String?, fileNum: Int, fileSize: Long) {
                LogUtils.i(
                    "SendFiles onStart requestId:" + requestId + ", Type:" + fileNum +
                        ", totalSize:" + fileSize, tag
                )
            }

            // Always accepts the request after recording its id and info. Without these stored
            // values, onReady would have nothing to forward.
            override fun onRequest(requestId: String, type: Int, requestInfo: String?): Boolean {
                LogUtils.d("SendFiles onRequest copy data $requestInfo", tag)
                LogUtils.i("SendFiles onRequest callback")
                mRequestInfo = requestInfo
                mRequestId = requestId
                return true
            }

            override fun onReady(deviceId: String, port: Long, timeout: Long) {
                LogUtils.d("SendFiles onReady deviceId:" + deviceId + " and requestInfo " + mRequestInfo, tag)
                LogUtils.i("SendFiles Trigger file ready.FileName")
                // Forwards only after onRequest has stored an id, and otherwise skips the ready
                // notification. The info may still be null, and the appContext comes from the
                // enclosing sendFile call.
                mRequestId?.let { callback.onFileLibReady(appContext, it, deviceId, port, timeout, mRequestInfo) }
            }

            override fun onProgress(
                requestId: String?,
                type: Int,
                totalSize: Long,
                progress: Long
            ) {
                LogUtils.d(
                    "SendFiles onProgress requestId:" + requestId + ", Type:" + type +
                        ", totalSize:" + totalSize + ", completedSize:" + progress, tag
                )
                callback.onFileTransferProgress(type, totalSize, progress)
            }

            override fun onFailure(requestId: String?, type: Int, code: Int, message: String?) {
                LogUtils.i(
                    "SendFiles onFailure requestId:" + requestId + ", Type:" + type +
                        ", code:" + code + ", reason:" + message, tag
                )
                // The message is passed through even when null, since the send callback accepts
                // String?.
                callback.onFileTransferFailure(code, message)
            }

            override fun onComplete(requestId: String?, type: Int, totalSize: Long) {
                LogUtils.i(
                    "SendFiles onComplete requestId:" + requestId + ", Type:" + type +
                        ", totalSize:" + totalSize, tag
                )
                callback.onFileTransferComplete(totalSize)
            }

            // runBlocking holds the library's calling thread until the suspending
            // validatePublicKeyPIN returns, and that answer becomes the TLS decision. If the check
            // throws, the exception leaves runBlocking instead of producing false.
            override fun onTlsValidate(certPem: String): Boolean {
                LogUtils.d("SendFiles onTlsValidation", tag)
                var result = false
                runBlocking {
                    result = sdkApi.validatePublicKeyPIN(remoteDeviceId, certPem)
                }
                LogUtils.d("SendFiles validatePluginKeyPin: $result", tag)
                return result
            }
        })
    }

    /**
     * Unlike sendFile, this takes no Context and has no onReady step. Readiness is reported from
     * onRequest with only the request id.
     */
    override fun downloadFile(
        sdkApi: PluginSDKApi,
        serverIp: String,
        port: Long,
        downloadPath: String,
        certificate: GetX509CertificateResponse,
        remoteDeviceId: String,
        downloadCallback: IFileTransferDownloadCallback) {
        LogUtils.i("downloadFile", tag)
        // Create a request object and trigger the download to start from library
        val request = FileDownloadRequest (
            downloadPath,
            serverIp,
            port,
            certificate.x509Certificate,
            certificate.privateKey,
            certificate.caChain!!.toTypedArray(),
            certificate.issuingCa
        )
        // This has the same caChain!! rule as sendFile: a null chain throws before the library is
        // called.
        val jsonRequest: String = JsonUtils.getGson().toJson(request)

        Api.fileSharing_FilesDownloadRequest(jsonRequest, object : FilesDownloadCallback {
            override fun onStart(requestId: String, fileNum: Int, fileSize: Long) {
                LogUtils.i(
                    "DownloadEx onStart requestId:" + requestId + ", Type:" + fileNum +
                        ", totalSize:" + fileSize, tag
                )
            }

            // Tells the plugin callback the transfer is ready as soon as the library asks, then
            // always accepts. The requestId handed over here is the id that stopDownload needs
            // later.
            override fun onRequest(requestId: String, type: Int, requestInfo: String): Boolean {
                LogUtils.d("DownloadEx onRequest requestId:" + requestId + " , requestInfo:" + requestInfo + " channel", tag)
                LogUtils.i("DownloadEx onRequest callback")
                downloadCallback.onFileLibReady(requestId)
                return true
            }

            override fun onProgress(
                requestId: String,
                type: Int,
                totalSize: Long,
                progress: Long
            ) {
                LogUtils.d(
                    "DownloadEx onProgress requestId:" + requestId + ", Type:" + type +
                        ", totalSize:" + totalSize + ", completedSize:" + progress, tag
                )
                downloadCallback.onFileTransferProgress(type, totalSize, progress)
            }

            override fun onFailure(requestId: String, type: Int, code: Int, reason: String) {
                LogUtils.i(
                    "DownloadEx onFailure requestId:" + requestId + ", Type:" + type +
                        ", code:" + code + ", reason:" + reason, tag
                )
                // Here the library's reason is non-null, which matches the download callback's
                // String parameter.
                downloadCallback.onFileTransferFailure(code, reason)
            }

            override fun onComplete(requestId: String, type: Int, totalSize: Long) {
                LogUtils.i(
                    "DownloadEx onComplete requestId:" + requestId + ", Type:" + type +
                        ", totalSize:" + totalSize, tag
                )
                downloadCallback.onFileTransferComplete(totalSize)
            }

            // The download side uses the same blocking PIN check as sendFile, scoped to
            // remoteDeviceId.
            override fun onTlsValidate(certPem: String): Boolean {
                LogUtils.d("DownloadEx onTlsValidation", tag)
                var result = false
                runBlocking {
                    result = sdkApi.validatePublicKeyPIN(remoteDeviceId, certPem)
                }
                LogUtils.d("DownloadEx validatePluginKeyPin: $result", tag)
                return result
            }
        })
    }

    /**
     * Overrides the interface's empty default and hands the id directly to the library.
     */
    override fun stopSendFiles(requestId: String) {
        LogUtils.i("Stop send file for request $requestId")
        Api.fileSharing_StopFilesSend(requestId)
    }

    /**
     * Overrides the interface's empty default and hands the id directly to the library's download
     * stop.
     */
    override fun stopDownload(requestId: String) {
        LogUtils.i("Stop Download file for request $requestId")
        Api.fileSharing_StopFilesDownload(requestId)
    }
}
