/*
 * A message with only the shared fields, printed inside braces.
 */
package com.motorola.mobiledesktop.notification;

public final class PcNotificationClickData extends BaseNotificationData {
    @Override
    public String toString() {
        return "{" + super.toString() + "}";
    }
}
