/*
 * Pairs the shared fields with a PcReplyData payload. toString dereferences data, so it must be
 * set first.
 */
package com.motorola.mobiledesktop.notification;

public final class PcReplyNotificationData extends BaseNotificationData {
    public PcReplyData data;

    @Override
    public String toString() {
        return "{" + super.toString() + "," + this.data.toString() + "}";
    }
}
