/*
 * Holds the SPS and PPS strings passed at construction and logs each value when it is read.
 */
package srtp;

import app.util.AppLog;

public class SrtpMp4Config {
    private String sps;
    private String pps;

    public SrtpMp4Config(String sps, String pps) {
        this.pps = pps;
        this.sps = sps;
    }

    public String getPps() {
        AppLog.debug("SRTP_MP4Config", "PPS: " + pps);
        return pps;
    }

    public String getSps() {
        AppLog.debug("SRTP_MP4Config", "SPS: " + sps);
        return sps;
    }
}
