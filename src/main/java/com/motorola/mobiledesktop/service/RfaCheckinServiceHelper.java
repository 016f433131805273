/*
 * Handles check-in messages on service id 18. handleMessage parses each text as a WsData envelope
 * with RfaCheckinData. Command 1 forwards a language to CheckinManager, and command 2 goes to
 * logDropbox, which downloads a file from the sending client and then records the panic text in
 * the system DropBox. logDropbox goes on only when the secure setting
 * "privacy_help_improve_products" is non-zero and the DropBox tag is enabled. The download goes
 * through a local SOCKS5 proxy when RdpNetworkManager reports a positive port, and after the
 * download completes or fails, that proxy path is given the remote port through
 * forwardRenneRixCommand.
 */
package com.motorola.mobiledesktop.service;

import android.content.Context;
import android.os.DropBoxManager;

import api.Api;
import api.FileTransferCallback;

import app.device.compat.MotorolaSettingsHelper;
import app.util.AppLog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.motorola.mobiledesktop.connectivity.bean.RemoteClient;
import com.motorola.mobiledesktop.connectivity.bean.WsData;
import com.motorola.mobiledesktop.manager.CheckinManager;
import com.motorola.mobiledesktop.manager.RdpNetworkManager;
import com.motorola.mobiledesktop.service.beans.RfaCheckinData;

import java.io.File;

public class RfaCheckinServiceHelper extends BaseServiceHelper {

    private final String tag = "RfaCheckinServiceHelper";
    private static volatile RfaCheckinServiceHelper instance;
    /**
     * The DropBox tag that must be enabled before a download starts, and under which the panic
     * text is added afterwards.
     */
    private final String dropboxTag = "READY_FOR_ASSISTANT_PANIC";

    public static RfaCheckinServiceHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (RfaCheckinServiceHelper.class) {
                if (instance == null) {
                    instance = new RfaCheckinServiceHelper(context);
                }
            }
        }
        return instance;
    }

    private RfaCheckinServiceHelper(Context context) {
        super(context, 18);
    }

    @Override
    public RemoteClient currentClient() {
        return null;
    }

    @Override
    public void stopHostService(String text) {
    }

    @Override
    public void inviteConnect(RemoteClient client) {
    }

    @Override
    public void handleMessage(RemoteClient client, String text) {
        // An anonymous TypeToken subclass keeps the generic parameter, so Gson builds
        // RfaCheckinData for the data field instead of a plain map.
        WsData<RfaCheckinData> dataWsData = new Gson().fromJson(text, new TypeToken<WsData<RfaCheckinData>>() {
        }.getType());
        // The envelope's own service id is checked as well, so messages for other services that
        // reach this listener are dropped.
        if (dataWsData.getServiceId() != 18) {
            return;
        }
        RfaCheckinData rfaCheckinData = dataWsData.getData();
        AppLog.debug(tag, "RfaCheckinData:" + rfaCheckinData);

        int msgType = rfaCheckinData.getCmd();
        // Commands other than 1 and 2 are ignored without logging.
        switch (msgType) {
            case 1:
                CheckinManager.getInstance(appContext).sendLanguage(rfaCheckinData.getLang());
                break;
            case 2:
                logDropbox(client, rfaCheckinData);
                break;
        }
    }

    public void logDropbox(RemoteClient client, RfaCheckinData rfaCheckinData) {
        AppLog.debug(tag, "logDropbox");

        // A missing setting reads as 0, so the default is off and nothing is downloaded.
        boolean motoPrivacyHelpSwitch = MotorolaSettingsHelper.getSecureInt(appContext.getContentResolver(), "privacy_help_improve_products", 0) != 0;
        if (!motoPrivacyHelpSwitch) {
            AppLog.debug(tag, "logDropboxEvent moto privacy help switch is off");
            return;
        }

        DropBoxManager dropBoxManager = (DropBoxManager) appContext.getSystemService(Context.DROPBOX_SERVICE);
        if (dropBoxManager == null || !dropBoxManager.isTagEnabled(dropboxTag)) {
            AppLog.warn(tag, "logDropbox tag " + dropboxTag + " not enabled");
            return;
        }

        // The file server address is the IP of the client's existing RDP WebSocket, while the
        // port, fingerprint and token all come from the message.
        String ip = client.getRdpWebSocket().getClientIp();
        int port = rfaCheckinData.getPort();
        String fingerprint = rfaCheckinData.getFingerprint();
        String token = rfaCheckinData.getToken();

        downloadFromRemote(ip, port, fingerprint, token, rfaCheckinData.getPanic());
    }

    private void downloadFromRemote(String ip, int port, String fingerprint, String token, String panic) {
        AppLog.debug(tag, "d clientIp " + ip + " port " + port + " fingerprint " + fingerprint);

        // A relative path under sdcard/download. Any earlier rfa.zip.gz there is deleted before
        // the transfer starts.
        File file = new File("sdcard/download", "rfa.zip.gz");

        if (file.exists()) {
            file.delete();
        }

        String proxyAddr = "";
        int proxyPort = RdpNetworkManager.getInstance(appContext).getRenneRixPort();
        if (proxyPort > 0) {
            AppLog.debug(tag, "downloadFromRemote: set proxy");
            proxyAddr = "socks5://" + "127.0.0.1" + ":" + proxyPort;
        }
        Api.fileTransfer_DownloadByProxy("sdcard/download", ip, fingerprint, token, port, new FileTransferCallback() {
            @Override
            public void onComplete(String requestId, int type, long totalSize) {
                AppLog.info(tag, "DownloadEx onComplete requestId:" + requestId + ", Type:" + type + ", totalSize:" + totalSize);
                // Runs only if a proxy was used. The same call is made from onFailure, so it
                // follows both outcomes of a proxied download.
                if (proxyPort > 0) {
                    RdpNetworkManager.getInstance(appContext).forwardRenneRixCommand(port);
                }
                DropBoxManager dropBoxManager = (DropBoxManager) appContext.getSystemService(Context.DROPBOX_SERVICE);
                // Adds the panic string from the message itself, not the downloaded file, to
                // DropBox.
                dropBoxManager.addText(dropboxTag, panic);
                AppLog.debug(tag, "DropBoxManager addText " + dropboxTag);
            }

            @Override
            public boolean onRequest(String requestId, int type, String requestInfo) {
                AppLog.info(tag, "DownloadEx onRequest requestId:" + requestId + " , requestInfo:" + requestInfo);
                // Accepts every incoming request without inspecting requestInfo.
                return true;
            }

            @Override
            public void onStart(String requestId, int type, long totalSize) {
                AppLog.info(tag, "DownloadEx onStart requestId:" + requestId + ", Type:" + type + ", totalSize:" + totalSize);
            }

            @Override
            public void onProgress(String requestId, int type, long completedSize, long totalSize) {
                AppLog.debug(tag, "DownloadEx onProgress requestId:" + requestId + ", Type:" + type + ", totalSize:" + completedSize + ", completedSize:" + totalSize);
            }

            @Override
            public void onFailure(String requestId, int type, int code, String reason) {
                AppLog.info(tag, "DownloadEx onFailure requestId:" + requestId + ", Type:" + type + ", code:" + code + ", reason:" + reason);
                if (proxyPort > 0) {
                    RdpNetworkManager.getInstance(appContext).forwardRenneRixCommand(port);
                }
            }
        }, proxyAddr);
    }
}
