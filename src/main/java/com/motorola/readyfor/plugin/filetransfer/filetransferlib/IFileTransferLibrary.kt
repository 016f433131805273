package com.motorola.readyfor.plugin.filetransfer.filetransferlib

import android.content.Context

import com.lenovo.hecplatform.sdk.plugin.messages.GetX509CertificateResponse
import com.motorola.readyfor.plugin.filetransfer.PluginSDKApi

/**
 * The stop methods have empty default bodies, so an implementation that does not override them
 * ignores stop requests; FileTransferGoLibraryImpl overrides both. Both transfer methods require
 * certificate.caChain to be non-null. They check the remote certificate against the public key pin
 * of remoteDeviceId before accepting the connection.
 */
interface IFileTransferLibrary {
    /**
     * Send files to remote device to download
     *
     * @param appContext : App Context
     * @param sdkApi : SDKApi for Pin validation
     * @param shareFiles list of files to be sent
     * @param sourceDeviceId source device id
     * @param remoteDeviceId remote device id
     * @param certificate  client certificate and chain
     * @param callback to provide reference to callback interface
     */
    fun sendFile(appContext: Context, sdkApi: PluginSDKApi,
                 shareFiles: List<String>, sourceDeviceId : String, remoteDeviceId : String,
                 certificate: GetX509CertificateResponse, callback: IFileTransferSendCallback)

    /**
     * Downloads file from remote device
     * @param sdkApi : SDKApi for Pin validation
     * @param serverIp Remote Ip
     * @param port Remote port
     * @param downloadPath download path for remote files
     * @param certificate  client certificate and chain
     * @param remoteDeviceId remote device id
     *@param downloadCallback callback for file transfer progress and completion
     */
    fun downloadFile(sdkApi: PluginSDKApi,serverIp: String, port: Long,
                     downloadPath: String,certificate: GetX509CertificateResponse,
                     remoteDeviceId : String,
                     downloadCallback: IFileTransferDownloadCallback
    )

    /**
     * Stop sending files
     * @param requestId Unique ID
     */
    fun stopSendFiles(requestId: String) {}


    /**
     * Stop Files download
     * @param requestId Unique ID
     */
    fun stopDownload(requestId: String) {}
}
