/*
 * Holds the version, key and event fields shared by every notification message type, with a flat
 * toString.
 */
package com.motorola.mobiledesktop.notification;

public class BaseNotificationData {
    public String version;
    public String key;
    public int event;

    @Override
    public String toString() {
        return "version:" + version + ",key:" + key + ",event:" + event;
    }
}
