/*
 * Builds the websocket, thumbnail and download addresses for a host and port, and holds the
 * pattern for message text.
 */
package com.motorola.cn.shareunion.motowebsocket;

import java.util.regex.Pattern;

public class ShareUrls {

    /**
     * Groups: 1 is the kind, 2 the numeric id, 3 the command word and 5 the payload after "?", as
     * in "action:7:status?{}".
     */
    public static final Pattern MESSAGE_PATTERN = Pattern.compile("^(\\w+):(\\d+):(\\w+)(\\?(.*))?$");

    public static String websocketUrl(String ip, int port) {
        return new StringBuilder("wss://")
                .append(ip)
                .append(":")
                .append(port)
                .append("/websocket").toString();
    }

    /**
     * taskId is appended as given, without URL encoding.
     */
    public static String thumbnailUrl(String ip, int port, String taskId) {
        return new StringBuilder("https://")
                .append(ip)
                .append(":")
                .append(port)
                .append("/thumbnail").append("?taskId=").append(taskId).toString();
    }

    public static String thumbnailPath(String taskId) {
        return "/thumbnail?taskId=" + taskId;
    }

    public static String downloadUrl(String ip, int port, String taskId) {
        return new StringBuilder("https://")
                .append(ip)
                .append(":")
                .append(port)
                .append("/download").append("?taskId=").append(taskId).toString();
    }
}
