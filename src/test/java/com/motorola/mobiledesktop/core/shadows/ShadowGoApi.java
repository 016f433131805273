/*
 * Robolectric shadow for the static methods of api.Api, handing each one to GoTransferLib so file
 * transfers can run in tests. Every send variant, with or without zip, funnels into
 * fileTransfer_SendFilesJsonAsync, which passes only the file list and callback on to
 * GoTransferLib.send. Downloads go to GoTransferLib.download, and each stop call maps to stop with
 * true for sending and false for receiving. The fileSharing request methods first parse a JSON
 * request, pass its certificate and key PEMs along, and on bad JSON report through the callback's
 * onFailure.
 */
package com.motorola.mobiledesktop.core.shadows;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

import api.FileTransferCallback;
import api.FilesDownloadCallback;
import api.FilesSendCallback;
import api.GoTransferLib;
import api.SendFilesCallback;

/** Hands api.Api's native calls (the Go library) to the Java stand-in {@link GoTransferLib}. */
@Implements(className = "api.Api", isInAndroidSdk = false)
public class ShadowGoApi {

    /**
     * Does nothing, so no setup step runs here.
     */
    @Implementation
    protected static void _init() {
    }

    @Implementation
    protected static long fileTransfer_GetReceiverNum() {
        // The fileTransfer and fileSharing counters both read the same receiverNum, so the two
        // APIs share one count.
        return GoTransferLib.receiverNum();
    }

    @Implementation
    protected static long fileTransfer_GetSenderNum() {
        return GoTransferLib.senderNum();
    }

    @Implementation
    protected static long fileSharing_GetReceiverNum() {
        return GoTransferLib.receiverNum();
    }

    @Implementation
    protected static long fileSharing_GetSenderNum() {
        // Likewise one sender count serves both APIs.
        return GoTransferLib.senderNum();
    }

    @Implementation
    protected static void fileTransfer_OpenLog(long level) {
        GoTransferLib.openLog(level);
    }

    @Implementation
    protected static String fileTransfer_Version() {
        return GoTransferLib.version();
    }

    @Implementation
    protected static void fileTransfer_SendFilesJsonAsync(String files, String cacheDir, String deviceId, String user,
                                                          SendFilesCallback cb, long version, String extra) {
        // GoTransferLib.files parses the JSON file list; the lambda passes id, fingerprint, token
        // and port to cb.onReady, and the three trailing nulls mean no certificate, no key and no
        // sharing callback.
        GoTransferLib.send(GoTransferLib.files(files), cb,
                (id, fp, token, port) -> cb.onReady(id, fp, token, port), null, null, null);
    }

    @Implementation
    protected static void fileTransfer_SendFilesJsonAsync2(String files, String cacheDir, String deviceId, String user,
                                                           SendFilesCallback cb, boolean zip, long version, String extra) {
        // The zip flag is not passed on; this variant behaves exactly like the plain send.
        fileTransfer_SendFilesJsonAsync(files, cacheDir, deviceId, user, cb, version, extra);
    }

    @Implementation
    protected static void fileTransfer_SendZipFileAsync(String files, String cacheDir, String deviceId, String user,
                                                        SendFilesCallback cb, long version, String extra) {
        // Zip sends also land on the plain JSON send path.
        fileTransfer_SendFilesJsonAsync(files, cacheDir, deviceId, user, cb, version, extra);
    }

    @Implementation
    protected static void fileTransfer_SendZipFileAsync2(String files, String cacheDir, String deviceId, String user,
                                                         SendFilesCallback cb, boolean zip, long version, String extra) {
        // Same routing as above, with the zip flag dropped.
        fileTransfer_SendFilesJsonAsync(files, cacheDir, deviceId, user, cb, version, extra);
    }

    @Implementation
    protected static String fileTransfer_DownloadEx(String savePath, String ip, String fingerprint, String token,
                                                    long port, FileTransferCallback cb) {
        // GoTransferLib.download takes the port before the fingerprint; here no proxy and no
        // certificate or key are given.
        return GoTransferLib.download(savePath, ip, port, fingerprint, token, null, cb, null, null, null);
    }

    @Implementation
    protected static String fileTransfer_DownloadByProxy(String savePath, String ip, String fingerprint, String token,
                                                         long port, FileTransferCallback cb, String proxy) {
        // Differs from DownloadEx only in passing the proxy string.
        return GoTransferLib.download(savePath, ip, port, fingerprint, token, proxy, cb, null, null, null);
    }

    @Implementation
    protected static boolean fileTransfer_StopSendFiles(String requestId) {
        // true marks the request as a send, false as a download, for this and the fileSharing stop
        // calls.
        return GoTransferLib.stop(requestId, true);
    }

    @Implementation
    protected static boolean fileTransfer_StopDownloadEx(String requestId) {
        return GoTransferLib.stop(requestId, false);
    }

    @Implementation
    protected static boolean fileSharing_StopFilesSend(String requestId) {
        return GoTransferLib.stop(requestId, true);
    }

    @Implementation
    protected static boolean fileSharing_StopFilesDownload(String requestId) {
        return GoTransferLib.stop(requestId, false);
    }

    /** JSON of FileSendRequest: fileArray, certPem, pkPem. */
    @Implementation
    protected static void fileSharing_FilesSendRequest(String json, FilesSendCallback cb) {
        try {
            org.json.JSONObject o = new org.json.JSONObject(json);
            // A missing fileArray becomes "[]", so the send starts with no files; optString with a
            // null default leaves absent PEMs as null.
            GoTransferLib.send(GoTransferLib.files(o.optJSONArray("fileArray") == null ? "[]"
                            : o.optJSONArray("fileArray").toString()), cb,
                    (id, fp, token, port) -> cb.onReady(id, port, 0), o.optString("certPem", null),
                    o.optString("pkPem", null), cb);
        } catch (org.json.JSONException e) {
            // On malformed JSON nothing is sent; the failure uses an empty request id, the send
            // type and code 1.
            cb.onFailure("", GoTransferLib.TYPE_SEND, 1, e.toString());
        }
    }

    /** JSON of FileDownloadRequest: savePath, ip, port, certPem, pkPem. */
    @Implementation
    protected static String fileSharing_FilesDownloadRequest(String json, FilesDownloadCallback cb) {
        try {
            org.json.JSONObject o = new org.json.JSONObject(json);
            // Absent fields fall back to the current directory for savePath, "" for ip and 0 for
            // port; there is no fingerprint and the token is empty.
            return GoTransferLib.download(o.optString("savePath", new File(".").getPath()), o.optString("ip"),
                    o.optLong("port"), null, "", null, cb, o.optString("certPem", null), o.optString("pkPem", null), cb);
        } catch (org.json.JSONException e) {
            // The failure is reported through the callback and "" is returned in place of a
            // request id.
            cb.onFailure("", GoTransferLib.TYPE_RECEIVE, 1, e.toString());
            return "";
        }
    }
}
