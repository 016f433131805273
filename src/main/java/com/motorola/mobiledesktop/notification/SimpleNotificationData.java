/*
 * Notification payload for the simple type and the fallback of createNotificationData, built from
 * a SimpleData that reads the StatusBarNotification.
 */
package com.motorola.mobiledesktop.notification;

import android.content.Context;
import android.service.notification.StatusBarNotification;

public class SimpleNotificationData extends BasePhoneNotificationData {
    @Override
    public SimpleData generateDataClass(Context context, StatusBarNotification sbn) {
        // Stores the new SimpleData in the inherited data field and also returns it.
        data = new SimpleData();
        data.init(context, sbn);
        return data;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("{");
        builder.append(super.toString());
        builder.append(",");
        // Prints null when generateDataClass has not yet been called.
        builder.append(data != null ? data.toString() : null);
        builder.append("}");
        return builder.toString();
    }
}
