/*
 * Notification message that adds a public command, package name and untyped payload to the
 * version, key and event fields of BaseNotificationData, with toString printing all six.
 */
package com.motorola.mobiledesktop.service.beans;

import com.motorola.mobiledesktop.notification.BaseNotificationData;

public class NtfData extends BaseNotificationData {

    public int cmd;
    public String pkg;
    public Object data;

    @Override
    public String toString() {
        return "NtfData{" +
                "version='" + version + '\'' +
                ", key='" + key + '\'' +
                ", event=" + event +
                ", cmd=" + cmd +
                ", pkg=" + pkg +
                ", data=" + data +
                '}';
    }
}
