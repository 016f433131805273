/*
 * Extends the basic payload with the expanded title, summary and full long text of a big-text
 * notification. Each field is copied only when its extras key is present.
 */
package com.motorola.mobiledesktop.notification;

import android.app.Notification;
import android.content.Context;
import android.service.notification.StatusBarNotification;

public class BigTextData extends SimpleData {
    public String expand_tile;
    public String expand_summary;
    public String big_text;

    @Override
    public void init(Context context, StatusBarNotification sbn) {
        super.init(context, sbn);
        Notification n = sbn.getNotification();
        if (n.extras.containsKey("android.title.big")) {
            this.expand_tile = CharSequenceToStr(n.extras.getCharSequence("android.title.big"));
        }
        if (n.extras.containsKey("android.summaryText")) {
            this.expand_summary = CharSequenceToStr(n.extras.getCharSequence("android.summaryText"));
        }
        // An absent key leaves big_text null, while a present but empty or null value becomes an
        // empty string through CharSequenceToStr.
        if (n.extras.containsKey("android.bigText")) {
            this.big_text = CharSequenceToStr(n.extras.getCharSequence("android.bigText"));
        }
    }

    @Override
    public String toString() {
        // The closing brace ends the block opened by SimpleData.toString.
        return super.toString() + ",expand_tile:" + this.expand_tile + ",expand_summary:" + this.expand_summary + ",big_text:" + this.big_text + "}";
    }
}
