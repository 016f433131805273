/*
 * Message for a proxy service that carries port, fingerprint, stop reason, quota and usage figures
 * on top of the version and command in BaseServiceData. Each constructor fills only the fields one
 * kind of message needs and leaves the rest at their defaults, so a caller chooses the overload by
 * message kind.
 */
package com.motorola.mobiledesktop.service.beans;

import com.motorola.mobiledesktop.connectivity.bean.BaseServiceData;

public class ProxyData extends BaseServiceData {

    /**
     * Stop reason codes stored in reason, where zero means a normal stop.
     */
    public static final int STOP_REASON_NORMAL = 0;
    public static final int STOP_REASON_NET_UNAVAILABLE = 1031;
    public static final int STOP_REASON_BEYOND_LIMIT = 1030;
    public static final int STOP_REASON_TIMEOUT = 1032;
    public static final int STOP_REASON_ADMIN_DISABLED = 1033;
    public static final int STOP_REASON_CAPABILITY_DISABLED = 1040;
    public static final int QUOTA_NOT_LIMIT = -1;

    private String fp;
    private int port;
    private int reason;
    /**
     * Defaults to QUOTA_NOT_LIMIT (-1), so every constructor except the long-quota one yields a
     * message with no quota limit.
     */
    private long quota = QUOTA_NOT_LIMIT;
    private long dataUsage;
    private long speed;
    private long duration;
    private boolean netAvailable;

    public ProxyData(String ver, int cmd) {
        super(ver, cmd);
    }

    public long getDataUsage() {
        return dataUsage;
    }

    public long getDuration() {
        return duration;
    }

    public int getPort() {
        return port;
    }

    public long getQuota() {
        return quota;
    }

    public int getReason() {
        return reason;
    }

    public long getSpeed() {
        return speed;
    }

    public void setDataUsage(long dataUsage) {
        this.dataUsage = dataUsage;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setQuota(long quota) {
        this.quota = quota;
    }

    public void setReason(int reason) {
        this.reason = reason;
    }

    public void setSpeed(long speed) {
        this.speed = speed;
    }

    @Override
    public String toString() {
        return "ProxyData{" +
                "ver='" + super.getVer() + '\'' +
                ", cmd='" + super.getCmd() + '\'' +
                ", fp ='" + fp + '\'' +
                ", port=" + port +
                ", reason=" + reason +
                ", quota=" + quota +
                ", dataUsage=" + dataUsage +
                ", speed=" + speed +
                ", duration=" + duration +
                ", netAvailable=" + netAvailable +
                '}';
    }

    public ProxyData(String ver, int cmd, int port, String fp) {
        super(ver, cmd);
        this.port = port;
        this.fp = fp;
    }

    /**
     * The overload is chosen by argument type: new ProxyData(v, c, 1031) passes an int and sets
     * reason, while new ProxyData(v, c, 1031L) passes a long and sets quota instead, leaving
     * reason 0.
     */
    public ProxyData(String ver, int cmd, int reason) {
        super(ver, cmd);
        this.reason = reason;
    }

    public ProxyData(String ver, int cmd, long quota) {
        super(ver, cmd);
        this.quota = quota;
    }

    /**
     * Usage report. The three longs go to dataUsage, speed and duration in that order, and swapped
     * arguments still compile because all three share one type.
     */
    public ProxyData(String ver, int cmd, long dataUsage, long speed, long duration) {
        super(ver, cmd);
        this.dataUsage = dataUsage;
        this.speed = speed;
        this.duration = duration;
    }

    public ProxyData(String ver, int cmd, boolean netAvailable) {
        super(ver, cmd);
        this.netAvailable = netAvailable;
    }
}
