/*
 * Adds a type, a payload and an action list to the shared fields, and leaves each subclass to fill
 * the payload by picking a SimpleData subclass in generateDataClass.
 */
package com.motorola.mobiledesktop.notification;

import android.content.Context;
import android.service.notification.StatusBarNotification;

import java.util.ArrayList;

public abstract class BasePhoneNotificationData extends BaseNotificationData {
    public int type;
    public SimpleData data;
    public ArrayList<ActionData> actions;

    /**
     * Implementations assign the new payload to data as well as returning it.
     */
    public abstract SimpleData generateDataClass(Context context, StatusBarNotification notification);

    @Override
    public String toString() {
        return super.toString() + ",type:" + type + ",actions:" + ((actions != null) ? actions.toString() : "null");
    }
}
