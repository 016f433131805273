/*
 * Gets a task's cover image bytes and hands them to the surface callback. Bytes passed in at
 * construction are reused; otherwise they are downloaded over HTTP from the peer's thumbnail URL
 * with the given OkHttpClient. A listener set before run receives freshly downloaded bytes, which
 * can be passed to a later runnable so it skips the download.
 */
package com.motorola.cn.shareunion.motowebsocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import fileunion.util.FileUnionLog;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 下载surfacecover
 */
public class ClientSurfaceCoverRunnable implements Runnable {

    private static final String TAG = "ClientSurfaceCoverRunnable";

    private OnSurfaceCoverListener listener;

    private ISurfaceCallback callback;

    private String ip;

    private String taskId;

    private int port;

    private String coverName;

    private ShareFiles shareFiles;

    private byte[] surfaceData;

    private OkHttpClient httpClient;

    public ClientSurfaceCoverRunnable(String taskId, String ip, int port,
            ISurfaceCallback callback, String coverName, ShareFiles shareFiles,
            byte[] surfaceData, OkHttpClient httpClient) {
        this.taskId = taskId;
        this.ip = ip;
        this.port = port;
        this.callback = callback;
        this.coverName = coverName;
        this.shareFiles = shareFiles;
        this.surfaceData = surfaceData;
        this.httpClient = httpClient;
    }

    /**
     * Executes the request synchronously and reads the whole body into memory in 256 KiB chunks,
     * returning null for a non-2xx status. The finally block closes the response on every path,
     * including a read failure, which propagates as IOException to the retry loop in run.
     */
    private byte[] fetchBytes(Request request) throws IOException {
        Response response = httpClient.newCall(request).execute();
        try {
        if (response.isSuccessful()) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            InputStream input = response.body().byteStream();
            byte[] buf = new byte[256 * 1024];
            int count;
            while ((count = input.read(buf)) >= 0) {
                baos.write(buf, 0, count);
            }
            byte[] data = baos.toByteArray();
            try {
                input.close();
            } catch (IOException e) {
                FileUnionLog.error(TAG, "", e);
            }
            return data;
        }
        return null;
        } finally {
            response.close();
        }
    }

    @Override
    public void run() {
        byte[] surfaceData = this.surfaceData;
        if (surfaceData == null) {
            Request surfaceDownloadRequest = new Request.Builder()
                    .url(ShareUrls.thumbnailUrl(ip, port, taskId)).get()
                    .build();

            // Makes up to three attempts and retries only on IOException. A null result from a
            // non-success status ends the loop like a success, so the listener can receive null.
            // If all three attempts throw, the listener is not called and surfaceData stays null.
            for (int i = 0; i < 3; i++) {
                try {
                    surfaceData = fetchBytes(surfaceDownloadRequest);
                    if (listener != null) {
                        listener.onGetSurfaceCoverFinish(taskId, surfaceData);
                    }
                    break;
                } catch (IOException e) {
                    FileUnionLog.error(TAG, "get surfaces fail", e);
                }
            }

        } else {
            FileUnionLog.debug(TAG, "use saved");
        }
        // This runs on every path, so the callback has to handle null data.
        callback.onSurfaceCover(surfaceData, coverName, shareFiles);
    }

    public void setListener(OnSurfaceCoverListener listener) {
        this.listener = listener;
    }

    public interface OnSurfaceCoverListener {
        void onGetSurfaceCoverFinish(String taskId, byte[] surfaceCoverData);
    }
}
