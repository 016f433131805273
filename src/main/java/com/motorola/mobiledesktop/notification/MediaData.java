/*
 * Media notifications carry only the basic payload, and toString just closes the block that
 * SimpleData opens.
 */
package com.motorola.mobiledesktop.notification;

import android.content.Context;
import android.service.notification.StatusBarNotification;

public class MediaData extends SimpleData {
    @Override
    public void init(Context context, StatusBarNotification sbn) {
        super.init(context, sbn);
    }

    @Override
    public String toString() {
        return super.toString() + "}";
    }
}
