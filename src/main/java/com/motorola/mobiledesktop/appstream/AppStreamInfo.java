/*
 * Mutable record of one streamed session: its id, display id and size, density, owning package and
 * user, and a touch screen token.
 */
package com.motorola.mobiledesktop.appstream;

import java.util.HashSet;

public class AppStreamInfo {

    public long sessionId;
    public int displayId;
    public String packageName;
    public int width;
    public int height;
    public int density;
    public int userId;
    public int touchScreenToken;

    /**
     * Being a HashSet of AppInfo, entries with the same package and user merge into one whatever
     * their name or icon.
     */
    public HashSet<AppInfo> pkgList = new HashSet<>();

    @Override
    public String toString() {
        return "AppStreamInfo{" +
                "sessionId=" + sessionId +
                ", displayId=" + displayId +
                ", packageName='" + packageName + '\'' +
                ", userId=" + userId +
                ", pkgList=" + pkgList +
                ", width=" + width +
                ", height=" + height +
                ", density=" + density +
                ", touchScreenToken=" + touchScreenToken +
                '}';
    }
}
