/*
 * Parses incoming message text with MESSAGE_PATTERN and passes actions and acks to subclass
 * callbacks. It also builds outgoing messages and the JSON payloads for share tasks. Actions take
 * their ids from one counter per handler, while acks reuse the id they answer. Task JSON combines
 * sender identity, counts, the joined uris and per-file metadata.
 */
package com.motorola.cn.shareunion.motowebsocket;

import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import com.motorola.mobiledesktop.MobileDesktopApplication;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import fileunion.util.DeviceInfo;
import fileunion.util.FileUnionLog;

abstract class ShareMessageHandler {
    /**
     * The next action id starts at 0; being atomic, concurrent createAction calls get distinct ids
     * until resetSequence sets it back to 0.
     */
    private final AtomicInteger sequence = new AtomicInteger(0);
    private static final String TAG = "o";

    abstract void onAction(int id, String name, JSONObject payload);
    abstract void onAck(int id, String name, JSONObject payload);

    /**
     * Group 5 is the text after "?"; a missing or empty group gives null, and invalid JSON is
     * logged and also gives null.
     */
    private JSONObject parseJsonPayload(Matcher matcher) {
        JSONObject res = null;
        if (!TextUtils.isEmpty(matcher.group(5))) {
            try {
                res = new JSONObject(matcher.group(5));
            } catch (JSONException e) {
                FileUnionLog.error(TAG, "", e);
            }
        }
        return res;
    }
    private int parseId(Matcher matcher) {
        // Group 2 is all digits, so only a value too large for an int fails to parse; it yields
        // -999, and dispatch then drops the message.
        int id = -999;
        try {
            id = Integer.parseInt(matcher.group(2));
        } catch (NumberFormatException e) {
            FileUnionLog.error(TAG, "", e);
        }
        return id;
    }

    private String parseCommand(Matcher matcher) {
        return matcher.group(3);
    }

    /**
     * Text that does not match, or whose kind is neither action nor ack (case ignored), is dropped
     * without a callback; "ack:5:status" calls onAck(5, "status", null).
     */
    final void dispatch(String msg) {
        Matcher matcher = ShareUrls.MESSAGE_PATTERN.matcher(msg);
        if (!matcher.matches()) return;

        String kind = matcher.group(1);
        if ("action".equalsIgnoreCase(kind)) {
            int id = parseId(matcher);
            if (id < 0) return;
            onAction(id, parseCommand(matcher), parseJsonPayload(matcher));
        } else if ("ack".equalsIgnoreCase(kind)) {
            int id = parseId(matcher);
            if (id < 0) return;
            onAck(id, parseCommand(matcher), parseJsonPayload(matcher));
        }
    }

    public String buildFileUrls(ShareFiles shareFiles) {
        StringBuilder urlBuilder = new StringBuilder();
        boolean isAppend = false;
        for (Uri uri : shareFiles.uris) {
            if (isAppend) {
                urlBuilder.append("##");
            }
            isAppend = true;
            urlBuilder.append(uri.toString());
        }
        return urlBuilder.toString();
    }

    public ShareMessage createAction(String name, JSONObject payload) {
        // getAndIncrement makes the first action id 0, then 1, and so on.
        return new ShareMessage(true, sequence.getAndIncrement(), name, payload);
    }

    public ShareMessage createAck(int id, String name) {
        return createAck(id, name, null);
    }

    public ShareMessage createAck(int id, String name, JSONObject payload) {
        return new ShareMessage(false, id, name, payload);
    }

    void resetSequence() {
        sequence.set(0);
    }

    /**
     * A failed put is only logged, and the partly filled object is still returned.
     */
    public JSONObject buildStatusJson(String taskId, String reason, int type) {
        JSONObject payload = new JSONObject();
        try {
            payload.put("taskId", taskId);
            payload.put("type", type);
            payload.put("reason", reason);
        } catch (JSONException e) {
            FileUnionLog.error(TAG, "", e);
        }
        return payload;
    }

    public JSONObject buildTaskJson(ShareFiles shareFiles, boolean needTb) {
        JSONObject dataContent = new JSONObject();
        try {
            dataContent.put("taskId", shareFiles.taskId);
            // The task id is written under both "taskId" and "id".
            dataContent.put("id", shareFiles.taskId);
            // The sender id is the device's ANDROID_ID secure setting.
            dataContent.put("senderId", Settings.Secure.getString(MobileDesktopApplication.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID));
            dataContent.put("senderName", DeviceInfo.getDeviceName());
            dataContent.put("fileName", shareFiles.name);
            dataContent.put("mimeType", shareFiles.mimeType);
            dataContent.put("fileCount", shareFiles.fileCount);
            dataContent.put("totalSize", shareFiles.totalSize);
            dataContent.put("fileUrl", buildFileUrls(shareFiles));
            dataContent.put("file", buildFileListJson(shareFiles));

            // The thumbnail is sent as a relative path, for example "/thumbnail?taskId=t1".
            if (needTb) {
                dataContent.put("thumbnail", ShareUrls.thumbnailPath(shareFiles.taskId));
                dataContent.put("thumbnail_width", shareFiles.tbWidth);
                dataContent.put("thumbnail_height", shareFiles.tbHeight);
            }
        } catch (JSONException e) {
            FileUnionLog.error(TAG, "", e);
        }
        return dataContent;
    }

    /**
     * Adds one object per ShareFile in list order; files must not be null, since it is iterated
     * directly.
     */
    public JSONArray buildFileListJson(ShareFiles shareFiles) {
        JSONArray subJsonArray = new JSONArray();
        for (ShareFile sd : shareFiles.files) {
            JSONObject subObj = new JSONObject();
            try {
                subObj.put("name", sd.name);
                subObj.put("mimeType", sd.mimeType);
                subObj.put("size", sd.size);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            subJsonArray.put(subObj);
        }
        return subJsonArray;
    }

    /**
     * Adds "versions": [1]; any failure reaches the caller as the original throwable.
     */
    public static void addVersions(JSONObject dataContents) {
        try {
            final JSONArray versions = new JSONArray();
            versions.put(1);
            dataContents.put("versions", versions);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
