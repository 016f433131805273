/*
 * Display settings message carrying resolution and quality on top of BaseServiceData's version and
 * command.
 */
package com.motorola.mobiledesktop.service.beans;

import com.motorola.mobiledesktop.connectivity.bean.BaseServiceData;

public class RdpDisplayData extends BaseServiceData {

    private int resolutionX;
    private int resolutionY;
    private int quality;

    /**
     * This is the only constructor, so every instance starts with all three values set. Setters
     * can later replace any of them without range checks.
     */
    public RdpDisplayData(String ver, int cmd, int resolutionX, int resolutionY, int quality) {
        super(ver, cmd);
        this.resolutionX = resolutionX;
        this.resolutionY = resolutionY;
        this.quality = quality;
    }

    public int getQuality() {
        return quality;
    }

    public int getResolutionX() {
        return resolutionX;
    }

    public int getResolutionY() {
        return resolutionY;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public void setResolutionX(int resolutionX) {
        this.resolutionX = resolutionX;
    }

    public void setResolutionY(int resolutionY) {
        this.resolutionY = resolutionY;
    }

    @Override
    public String toString() {
        // Unlike the other messages here, the output omits the base class text, so version and
        // command do not appear in logs.
        return "RdpDisplayData{" +
                "resolutionX=" + resolutionX +
                ", resolutionY=" + resolutionY +
                ", quality=" + quality +
                '}';
    }
}
