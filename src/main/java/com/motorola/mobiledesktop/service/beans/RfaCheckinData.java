/*
 * Exposes a checkin message read-only. The constructor sets only ver and cmd, so lang, port,
 * fingerprint, token and panic stay null or 0 unless filled by other means.
 */
package com.motorola.mobiledesktop.service.beans;

import com.motorola.mobiledesktop.connectivity.bean.BaseServiceData;

/**
 * Checkin message from the PC: its language, or where to download its panic report from.
 */
public class RfaCheckinData extends BaseServiceData {
    private String lang;
    private int port;
    private String fingerprint;
    private String token;
    private String panic;

    public RfaCheckinData(String ver, int cmd) {
        super(ver, cmd);
    }

    public String getLang() {
        return lang;
    }

    public int getPort() {
        return port;
    }

    public String getFingerprint() {
        return fingerprint;
    }

    public String getToken() {
        return token;
    }

    public String getPanic() {
        return panic;
    }

    @Override
    public String toString() {
        // Prints lang and port only, leaving out fingerprint, token and panic.
        return "RfaCheckinData{" + super.toString() + ", lang=" + lang + ", port=" + port + '}';
    }
}
