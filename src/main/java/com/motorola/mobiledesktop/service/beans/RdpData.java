/*
 * Message for an RDP session that adds view, port, reply, fingerprint, credentials, error, lock
 * screen, monitor and rotation fields to BaseServiceData's version and command. The three- and
 * four-argument constructors each set one group: view, port with error code, or user with pass,
 * and the rest stay at zero or null. Setters exist for view, port, reply, fp, user, pass and
 * errorCode, while lockscreenState, monitor and rotation have getters only.
 */
package com.motorola.mobiledesktop.service.beans;

import com.motorola.mobiledesktop.connectivity.bean.BaseServiceData;

public class RdpData extends BaseServiceData {

    /**
     * setReply accepts any int, so reply may hold values other than this one.
     */
    public static final int REPLY_PHONE = 1;
    private int view;
    private int port;
    private int reply;
    private String fp;
    private String user;
    private String pass;
    private int errorCode;
    private int lockscreenState;
    private MonitorData monitor;
    private int rotation;

    public RdpData(String ver, int cmd) {
        super(ver, cmd);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getFp() {
        return fp;
    }

    public int getLockscreenState() {
        return lockscreenState;
    }

    public MonitorData getMonitor() {
        return monitor;
    }

    public String getPass() {
        return pass;
    }

    public int getPort() {
        return port;
    }

    public int getReply() {
        return reply;
    }

    public int getRotation() {
        return rotation;
    }

    public String getUser() {
        return user;
    }

    public int getView() {
        return view;
    }

    public void setFp(String fp) {
        this.fp = fp;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setReply(int reply) {
        this.reply = reply;
    }

    /**
     * The only setter for errorCode; the getter is getErrorCode.
     */
    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setView(int view) {
        this.view = view;
    }

    @Override
    public String toString() {
        // Embeds the base class text, then the fields; monitor and rotation are left out of the
        // output.
        return "RdpData{" +
                super.toString() +
                ", view='" + view + '\'' +
                ", user='" + user + '\'' +
                ", pass='" + pass + '\'' +
                ", reply='" + reply + '\'' +
                ", port=" + port + '\'' +
                ", fp=" + fp + '\'' +
                ", errorCode=" + errorCode +
                ", lockscreenState=" + lockscreenState +
                '}';
    }

    public RdpData(String ver, int cmd, int view) {
        super(ver, cmd);
        this.view = view;
    }

    /**
     * Sets port and error code together, so new RdpData(v, c, 3389, 0) gives port 3389 and
     * errorCode 0. The String overload is separate and sets user and pass instead.
     */
    public RdpData(String ver, int cmd, int port, int errorCode) {
        super(ver, cmd);
        this.port = port;
        this.errorCode = errorCode;
    }

    public RdpData(String ver, int cmd, String user, String pass) {
        super(ver, cmd);
        this.user = user;
        this.pass = pass;
    }

    /**
     * Display size values, all final and fixed once built.
     */
    public static class MonitorData {

        public final int width;
        public final int height;
        public final int physicalWidth;
        public final int physicalHeight;

        public MonitorData(int width, int height, int physicalWidth, int physicalHeight) {
            this.width = width;
            this.height = height;
            this.physicalWidth = physicalWidth;
            this.physicalHeight = physicalHeight;
        }

        @Override
        public String toString() {
            // Formats as two bracketed pairs: width 1920, height 1080 and physical 600 and 340
            // print as <1920, 1080> <600, 340>.
            return "<" + width + ", " + height + "> " +
                    "<" + physicalWidth + ", " + physicalHeight + ">";
        }
    }
}
