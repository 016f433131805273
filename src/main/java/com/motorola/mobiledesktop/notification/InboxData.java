/*
 * Extends the basic payload with the expanded title, summary and individual text lines of an
 * inbox-style notification.
 */
package com.motorola.mobiledesktop.notification;

import android.app.Notification;
import android.content.Context;
import android.service.notification.StatusBarNotification;

import java.util.ArrayList;

public class InboxData extends SimpleData {
    public String expand_tile;
    public String expand_summary;
    public ArrayList<String> line_text;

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
        // line_text stays null when the key is absent or the list is null or empty. Otherwise each
        // line is copied in order, with null or empty lines turned into empty strings, so two
        // lines in give a two-element list.
        if (n.extras.containsKey("android.textLines")) {
            ArrayList<CharSequence> msgs = n.extras.getCharSequenceArrayList("android.textLines");
            if (msgs != null && msgs.size() > 0) {
                this.line_text = new ArrayList<String>(msgs.size());
                for (CharSequence msg : msgs) {
                    this.line_text.add(CharSequenceToStr(msg));
                }
            }
        }
    }

    @Override
    public String toString() {
        // A null line list prints as the word null, not as an empty list.
        return super.toString() + ",expand_tile:" + this.expand_tile + ",expand_summary:" + this.expand_summary + ",line_text:" + ((this.line_text != null) ? this.line_text.toString() : "null") + "}";
    }
}
