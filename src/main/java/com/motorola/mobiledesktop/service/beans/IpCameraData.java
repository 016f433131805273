/*
 * Holds messages for an IP camera service. The outer class adds one generic payload of type D to
 * the version and command carried by BaseServiceData. The nested static classes are plain value
 * holders that can be used as that payload: one each for error, start, handshake and remote
 * settings, so a caller picks D to match the command it sends or reads. None of the classes
 * validates or converts its values; every setter stores its argument as given.
 */
package com.motorola.mobiledesktop.service.beans;

import com.motorola.mobiledesktop.connectivity.bean.BaseServiceData;

public class IpCameraData<D> extends BaseServiceData {

    /**
     * The payload. It stays null after the two-argument constructor until setData is called, and
     * toString then prints data=null.
     */
    private D data;

    public IpCameraData(String ver, int cmd) {
        super(ver, cmd);
    }

    public D getData() {
        return data;
    }

    public void setData(D data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // Wraps the base class text inside this class's braces and appends the payload through its
        // own toString, so a StartData payload shows its full StartData{...} text nested in the
        // output.
        return "IpCameraData{" +
                super.toString() +
                ", data=" + data +
                '}';
    }

    /**
     * Sets the payload in one step, the same as the two-argument constructor followed by setData.
     */
    public IpCameraData(String ver, int cmd, D data) {
        super(ver, cmd);
        this.data = data;
    }

    /**
     * Pairs an error code with the command it refers to.
     */
    public static class ErrorData {

        private int cmd;
        private int code;

        /**
         * Arguments come code first, then cmd, the reverse of the field order: new ErrorData(5, 3)
         * yields code 5 and cmd 3, and swapping them mislabels the error without any compile
         * error.
         */
        public ErrorData(int code, int cmd) {
            this.code = code;
            this.cmd = cmd;
        }

        public int getCmd() {
            return cmd;
        }

        public int getCode() {
            return code;
        }

        public void setCmd(int cmd) {
            this.cmd = cmd;
        }

        public void setCode(int code) {
            this.code = code;
        }

        @Override
        public String toString() {
            return "ErrorData{" +
                    "code=" + code +
                    ", cmd=" + cmd +
                    '}';
        }
    }

    /**
     * Start parameters. The only constructor takes all seven values, so every instance is built
     * with each field supplied, though null strings are accepted.
     */
    public static class StartData {

        private String prefix;
        private String url;
        private int port;
        private int w;
        private int h;
        private int cameraId;
        private String key;

        public StartData(String prefix, String url, int port, int w, int h, int cameraId, String key) {
            this.prefix = prefix;
            this.url = url;
            this.port = port;
            this.w = w;
            this.h = h;
            this.cameraId = cameraId;
            this.key = key;
        }

        public int getCameraId() {
            return cameraId;
        }

        public int getH() {
            return h;
        }

        public String getKey() {
            return key;
        }

        public int getPort() {
            return port;
        }

        public String getPrefix() {
            return prefix;
        }

        public String getUrl() {
            return url;
        }

        public int getW() {
            return w;
        }

        public void setCameraId(int cameraId) {
            this.cameraId = cameraId;
        }

        public void setH(int h) {
            this.h = h;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public void setPort(int port) {
            this.port = port;
        }

        public void setPrefix(String prefix) {
            this.prefix = prefix;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setW(int w) {
            this.w = w;
        }

        @Override
        public String toString() {
            // Prefix and url are quoted in the output while key is not, so a null key prints as
            // key=null.
            return "StartData{" +
                    "prefix='" + prefix + '\'' +
                    ", url='" + url + '\'' +
                    ", port=" + port +
                    ", w=" + w +
                    ", h=" + h +
                    ", cameraId=" + cameraId +
                    ", key=" + key +
                    '}';
        }
    }

    /**
     * Handshake settings. Like StartData, every field is required by the single constructor and
     * can be changed afterwards through setters.
     */
    public static class HandShakeData {
        private int minL;
        private int maxL;
        private int heartbeat;
        /**
         * isReply and lite are plain ints, not booleans, and any value passes through unchanged.
         */
        private int isReply;
        private int lite;

        public HandShakeData(int minL, int maxL, int heartbeat, int isReply, int lite) {
            this.minL = minL;
            this.maxL = maxL;
            this.heartbeat = heartbeat;
            this.isReply = isReply;
            this.lite = lite;
        }

        public int getHeartbeat() {
            return heartbeat;
        }

        public int getIsReply() {
            return isReply;
        }

        public int getLite() {
            return lite;
        }

        public int getMaxL() {
            return maxL;
        }

        public int getMinL() {
            return minL;
        }

        public void setHeartbeat(int heartbeat) {
            this.heartbeat = heartbeat;
        }

        public void setIsReply(int isReply) {
            this.isReply = isReply;
        }

        public void setLite(int lite) {
            this.lite = lite;
        }

        public void setMaxL(int maxL) {
            this.maxL = maxL;
        }

        public void setMinL(int minL) {
            this.minL = minL;
        }

        @Override
        public String toString() {
            return "HandShakeData{" +
                    "minL=" + minL +
                    ", maxL=" + maxL +
                    ", heartbeat=" + heartbeat +
                    ", isReply=" + isReply +
                    ", lite=" + lite +
                    '}';
        }
    }

    /**
     * Remote settings with no declared constructor: the default constructor leaves all ten fields
     * at zero, and each is filled only through its setter. It repeats the handshake fields minL,
     * maxL, heartbeat and isReply alongside its own, and it is the only holder here without a
     * toString, so logging it shows the default Object text.
     */
    public static class RemoteData {
        private int loop_toggle;
        private int size;
        private int sensitivity;
        private int port;
        private int minL;
        private int maxL;
        private int heartbeat;
        private int isReply;
        private int capture_enable;
        private int state;

        public int getCapture_enable() {
            return capture_enable;
        }

        public int getHeartbeat() {
            return heartbeat;
        }

        public int getIsReply() {
            return isReply;
        }

        public int getLoop_toggle() {
            return loop_toggle;
        }

        public int getMaxL() {
            return maxL;
        }

        public int getMinL() {
            return minL;
        }

        public int getPort() {
            return port;
        }

        public int getSensitivity() {
            return sensitivity;
        }

        public int getSize() {
            return size;
        }

        public int getState() {
            return state;
        }

        public void setCapture_enable(int capture_enable) {
            this.capture_enable = capture_enable;
        }

        public void setHeartbeat(int heartbeat) {
            this.heartbeat = heartbeat;
        }

        public void setIsReply(int isReply) {
            this.isReply = isReply;
        }

        public void setLoop_toggle(int loop_toggle) {
            this.loop_toggle = loop_toggle;
        }

        public void setMaxL(int maxL) {
            this.maxL = maxL;
        }

        public void setMinL(int minL) {
            this.minL = minL;
        }

        public void setPort(int port) {
            this.port = port;
        }

        public void setSensitivity(int sensitivity) {
            this.sensitivity = sensitivity;
        }

        public void setSize(int size) {
            this.size = size;
        }

        public void setState(int state) {
            this.state = state;
        }
    }
}
