/*
 * Pairs the shared fields with a PcActionData payload. toString dereferences data, so it must be
 * set first.
 */
package com.motorola.mobiledesktop.notification;

public final class PcActionNotificationData extends BaseNotificationData {
    public PcActionData data;

    @Override
    public String toString() {
        return "{" + super.toString() + "," + this.data.toString() + "}";
    }
}
