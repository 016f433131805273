/*
 * Holds reply text and a smart_reply flag, and formats them as a data block for logging.
 */
package com.motorola.mobiledesktop.notification;

public class PcReplyData {
    public String reply_content;
    public boolean smart_reply;

    @Override
    public String toString() {
        return "data:{reply_content:" + this.reply_content + ",smart_reply=" + this.smart_reply + "}";
    }
}
