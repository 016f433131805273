/*
 * Handles actions that the receiving side gets over the WebSocket. It answers version negotiation,
 * and turns a sendRequest into a ShareFiles offer for ShareTaskManager. It also reacts to status
 * messages. Replies go out through listener.sendMsg as acks built by the base class, and
 * cancellations go through otherCancel. Acks from the peer are only logged.
 */
package com.motorola.cn.shareunion.motowebsocket;

import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import app.runtime.RuntimeSettings;

import fileunion.util.DeviceInfo;
import fileunion.util.FileUnionLog;

import org.json.JSONObject;

public class WsMessageFormatClient extends ShareMessageHandler {
    private static final String tag = WsMessageFormatClient.class.getSimpleName();

    private OnWsMessageFormatClientListener listener;

    @Override
    public void onAction(int id, String action, JSONObject message) {
        FileUnionLog.debug(tag, "receiveAction(" + id + ", " + action + ", " + message + ")");

        if ("versionNegotiation".equalsIgnoreCase(action)) {
            // A missing version counts as 1, and min caps the reply at 1. For example, a sender
            // offering 3 gets 1, and one offering 0 gets 0.
            int sversion = message.optInt("version", 1);

            int version = Math.min(sversion, 1);

            int threadLimit = RuntimeSettings.threadLimit;
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("version", version);
                jsonObject.put("threadLimit", threadLimit);

                if (listener != null) {
                    // The ack is built twice, once to send and once for the log line.
                    if (listener.sendMsg(createAck(id, action, jsonObject).toString())) {
                        FileUnionLog.debug(tag, "ack reply to success" + createAck(id, action, jsonObject).toString());
                    }
                }
            } catch (Exception e) {
                FileUnionLog.error(tag, "ack reply to failure", e);
            }
        } else if ("sendRequest".equalsIgnoreCase(action)) {
            // Falls back to "id" when taskId is absent; with neither key present, the task id is
            // an empty string.
            String taskId = message.optString("taskId", message.optString("id"));
            @SuppressWarnings("unused")
            String senderId = message.optString("senderId");
            String senderName = message.optString("senderName");
            String name = message.optString("fileName");
            String mimeType = message.optString("mimeType");
            int fileCount = message.optInt("fileCount");
            long totalSize = message.optLong("totalSize");
            int tbWidth = message.optInt("thumbnail_width");
            int tbHeight = message.optInt("thumbnail_height");
            String fileUrl = message.optString("fileUrl");
            String thumbnail = message.optString("thumbnail");

            Uri[] data = null;
            if (!TextUtils.isEmpty(fileUrl)) {
                // fileUrl holds several Uris joined by "##"; for example, "a##b" gives two Uris.
                String[] strings = fileUrl.split("##");
                data = new Uri[strings.length];
                int i = 0;
                for (String filePath : strings) {
                    Uri uri = Uri.parse(filePath);
                    data[i++] = uri;
                }
            }

            if (listener != null) {
                // The ack is sent before the space check, so a request that fails for lack of
                // space is still acknowledged and then cancelled.
                listener.sendMsg(createAck(id, "sendRequest").toString());
            }

            // Equal sizes count as too little space; for example, 100 free bytes with a totalSize
            // of 100 cancels the request with "no enough space".
            if (Environment.getExternalStorageDirectory().getUsableSpace() <= totalSize) {
                if (listener != null) {
                    listener.otherCancel(taskId, false, "no enough space");
                }
                return;
            }

            // The files list is left null, so this offer carries only Uris.
            ShareFiles shareFiles = new ShareFiles(false, taskId, name, mimeType, fileCount, totalSize, tbWidth, tbHeight, data, null);

            String savePath = DeviceInfo.getSavePath(fileCount, mimeType, senderName);

            // Only whether a thumbnail string is present is passed on; its content is not used
            // here.
            boolean hasTb = !TextUtils.isEmpty(thumbnail);

            FileUnionLog.debug(tag, "shareFileReceived shareFiles:" + shareFiles + " hasTb:" + hasTb);

            ShareTaskManager.getInstance().handleIncoming(senderName, shareFiles, savePath, hasTb);

            if (listener != null) {
                listener.onSendRequest(taskId);
            }
        } else if ("status".equalsIgnoreCase(action)) {
            final String taskId = message.optString("taskId");
            final int type = message.optInt("type");
            final String reason = message.optString("reason");
            // Type 3 is treated as a cancel from the peer that also erases the local cache; every
            // type is acked.
            if (type == 3) {
                if (listener != null) {
                    listener.otherCancel(taskId, true, reason);
                }
            }
            if (listener != null) {
                listener.sendMsg(createAck(id, action).toString());
            }
        }
    }

    @Override
    public void onAck(int id, String action, JSONObject message) {
        FileUnionLog.debug(tag, "receiveAck(" + id + ", " + action + ", " + message + ")");
    }

    public void setListener(OnWsMessageFormatClientListener listener) {
        this.listener = listener;
    }

    public interface OnWsMessageFormatClientListener {
        boolean sendMsg(String msg);
        void otherCancel(String taskId, boolean eraseLocalCache, String desc);
        void onSendRequest(String taskId);
    }
}
