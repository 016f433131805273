package com.motorola.mobiledesktop.service.beans;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.motorola.mobiledesktop.connectivity.bean.BaseServiceData;

/**
 * App streaming message (service 15): cmd plus a command-specific payload under "data".
 */
public class AppStreamData<D> extends BaseServiceData {
    private D data;

    public AppStreamData(String ver, int cmd) {
        super(ver, cmd);
    }

    public D getData() {
        return data;
    }

    public void setData(D data) {
        this.data = data;
    }

    /**
     * Reads the payload of a received WsData text: its data.data object as the given type, null
     * when absent or unreadable.
     */
    public static <T> T getAppStreamDataFromWsDataStr(String wsDataStr, Class<T> clazz) {
        return payloadFromWsDataStr(wsDataStr, clazz);
    }

    static <T> T payloadFromWsDataStr(String wsDataStr, Class<T> clazz) {
        try {
            JsonObject wsData = JsonParser.parseString(wsDataStr).getAsJsonObject();
            JsonElement payload = wsData.getAsJsonObject("data").get("data");
            return payload == null || payload.isJsonNull() ? null : new Gson().fromJson(payload, clazz);
        } catch (RuntimeException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return "AppStreamData{" + super.toString() + ", data=" + data + '}';
    }

    /** Phone → PC invitation to stream an app (cmd 2). */
    public static class SetupData {
        private String deviceId;
        private String pkg;
        private String appName;
        private String icon;
        private int source;
        private int userId;

        public SetupData(String deviceId, String pkg, int source, int userId) {
            this(deviceId, pkg, null, null, source, userId);
        }

        public SetupData(String deviceId, String pkg, String appName, String icon, int source, int userId) {
            this.deviceId = deviceId;
            this.pkg = pkg;
            this.appName = appName;
            this.icon = icon;
            this.source = source;
            this.userId = userId;
        }

        @Override
        public String toString() {
            return "SetupData{deviceId=" + deviceId + ", pkg=" + pkg + ", appName=" + appName + ", source=" + source + ", userId=" + userId + '}';
        }
    }

    /** PC → phone start request (cmd 1) with the window the PC shows. */
    public static class ReceivePeerStartData {
        private String pkg;
        private int userId;
        private int port;
        private int source;
        private long instanceId;
        private int width;
        private int height;
        private int displayWidth;
        private int displayHeight;
        private int displayDensity;
        private double displayScale;
        private int align;

        public String getPkg() {
            return pkg;
        }

        public void setPkg(String pkg) {
            this.pkg = pkg;
        }

        public int getUserId() {
            return userId;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }

        public int getPort() {
            return port;
        }

        public void setPort(int port) {
            this.port = port;
        }

        public int getSource() {
            return source;
        }

        public long getInstanceId() {
            return instanceId;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public int getDisplayWidth() {
            return displayWidth;
        }

        public int getDisplayHeight() {
            return displayHeight;
        }

        public int getDisplayDensity() {
            return displayDensity;
        }

        public double getDisplayScale() {
            return displayScale;
        }

        public int getAlign() {
            return align;
        }

        @Override
        public String toString() {
            return "ReceivePeerStartData{pkg=" + pkg + ", userId=" + userId + ", port=" + port + ", source=" + source
                    + ", width=" + width + ", height=" + height + '}';
        }
    }

    /** PC moved the app window to another monitor (restarts its stream on that display). */
    public static class ReceiveMoveMonitorData extends ReceivePeerStartData {
        private int displayId;

        public int getDisplayId() {
            return displayId;
        }
    }

    /** PC resized the app window. */
    public static class AppResizeData extends ReceivePeerStartData {
        private int displayId;

        public int getDisplayId() {
            return displayId;
        }
    }

    /** Phone → PC stream parameters (cmd 3). */
    public static class SendSetParametersData {
        private String key;
        private long sessionId;
        private int width;
        private int height;
        private String pkg;
        private String ip;
        private int error;
        private int hb;
        private int userId;
        private int displayId;
        private int density;
        private int screenWidth;
        private int screenHeight;
        private int screenDensity;

        public String getPkg() {
            return pkg;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public void setSessionId(long sessionId) {
            this.sessionId = sessionId;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public void setPkg(String pkg) {
            this.pkg = pkg;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }

        public void setError(int error) {
            this.error = error;
        }

        public void setHb(int hb) {
            this.hb = hb;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }

        public void setDisplayId(int displayId) {
            this.displayId = displayId;
        }

        public void setDensity(int density) {
            this.density = density;
        }

        public void setScreenWidth(int screenWidth) {
            this.screenWidth = screenWidth;
        }

        public void setScreenHeight(int screenHeight) {
            this.screenHeight = screenHeight;
        }

        public void setScreenDensity(int screenDensity) {
            this.screenDensity = screenDensity;
        }
    }

    /** Phone → PC state change of a streamed app (cmd 8, 10). */
    public static class SendStateChangeData {
        private String pkg;
        private int state;
        private int reason;
        private long sessionId;
        private int userId;
        private int displayId;
        private String deviceName;

        public String getPkg() {
            return pkg;
        }

        public void setPkg(String pkg) {
            this.pkg = pkg;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public void setReason(int reason) {
            this.reason = reason;
        }

        public void setSessionId(long sessionId) {
            this.sessionId = sessionId;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }

        public void setDisplayId(int displayId) {
            this.displayId = displayId;
        }

        public void setDeviceName(String deviceName) {
            this.deviceName = deviceName;
        }
    }

    /** PC message naming one stream session. */
    public static class SessionIdData {
        private long sessionId;
        private int resize;

        public long getSessionId() {
            return sessionId;
        }

        public int getResize() {
            return resize;
        }
    }

    /** Phone → PC: merge an app into a display (cmd 12). */
    public static class AppMergeData {
        private String pkg;
        private int userId;
        private int displayId;

        public void setPkg(String pkg) {
            this.pkg = pkg;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }

        public void setDisplayId(int displayId) {
            this.displayId = displayId;
        }
    }

    /** Phone → PC: focus change / move to top (cmd 13, 14). */
    public static class AppTopData {
        private String pkg;
        private String appName;
        private String icon;
        private int userId;
        private int displayId;

        public void setPkg(String pkg) {
            this.pkg = pkg;
        }

        public void setAppName(String appName) {
            this.appName = appName;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }

        public void setDisplayId(int displayId) {
            this.displayId = displayId;
        }
    }

    /** Phone → PC: display rotation (cmd 16). */
    public static class AppRotationData {
        private int displayId;
        private int rotation;

        public AppRotationData(int displayId, int rotation) {
            this.displayId = displayId;
            this.rotation = rotation;
        }
    }
}
