/*
 * Holds a single action id, printed as a data block for logging.
 */
package com.motorola.mobiledesktop.notification;

public class PcActionData {
    public int action_id;

    @Override
    public String toString() {
        return "data:{action_id:" + this.action_id + "}";
    }
}
