/*
 * Builds a big-picture payload from a status-bar notification in generateDataClass and prints it
 * with the shared fields.
 */
package com.motorola.mobiledesktop.notification;

import android.content.Context;
import android.service.notification.StatusBarNotification;

public class BigPictureNotificationData extends BasePhoneNotificationData {
    @Override
    public SimpleData generateDataClass(Context context, StatusBarNotification sbn) {
        data = new BigPictureData();
        data.init(context, sbn);
        return data;
    }

    @Override
    public String toString() {
        // data is dereferenced here, so generateDataClass must run before toString.
        return "{" + super.toString() + "," + data.toString() + "}";
    }
}
