/*
 * Extends the basic payload with a conversation: the style's user name and avatar, the
 * conversation title and the message texts. It rebuilds a Notification.Builder from the posted
 * notification to recover its MessagingStyle. With any other style, these fields stay null.
 */
package com.motorola.mobiledesktop.notification;

import android.app.Notification;
import android.app.Person;
import android.content.Context;
import android.content.pm.PackageManager;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class MessagingData extends SimpleData {
    public String person_icon;
    public String person_name;
    public String conversation_title;
    public ArrayList<String> messages;

    @Override
    public void init(Context context, StatusBarNotification sbn) {
        super.init(context, sbn);
        // recoverBuilder restores the style object from the notification, giving typed access to
        // the user and the messages.
        Notification.Builder builder = Notification.Builder.recoverBuilder(context, sbn.getNotification());
        if (builder.getStyle() instanceof Notification.MessagingStyle) {
            Notification.MessagingStyle style = (Notification.MessagingStyle)builder.getStyle();
            // getUser is the style's own Person, the one replies are sent as, not a message
            // sender.
            Person people = style.getUser();
            if (people != null) {
                this.person_name = CharSequenceToStr(people.getName());
                try {
                    // The avatar Icon is loaded in the posting app's context. An unknown package
                    // leaves person_icon null but keeps person_name.
                    Context apkContext = context.createPackageContext(this.package_name, 0);
                    this.person_icon = JsonImageData.IconToBase64(apkContext, people.getIcon());
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
            this.conversation_title = CharSequenceToStr(style.getConversationTitle());
            List<Notification.MessagingStyle.Message> msgs = style.getMessages();
            // An empty message list leaves messages null. Messages with empty text are skipped, so
            // three messages with one empty text give a two-element list.
            if (msgs != null && msgs.size() > 0) {
                this.messages = new ArrayList<String>(msgs.size());
                for (Notification.MessagingStyle.Message msg : msgs) {
                    if (!TextUtils.isEmpty(msg.getText())) {
                        this.messages.add(CharSequenceToStr(msg.getText()));
                    }
                }
            }
        }
    }

    @Override
    public String toString() {
        // Only the first character of the Base64 avatar is printed, and an empty list prints as
        // null.
        return super.toString() + ",people_icon:" + (TextUtils.isEmpty(this.person_icon) ? "none" : this.person_icon.substring(0, 1)) + ",conversation_title:" + this.conversation_title + ",messages:" + ((this.messages != null && this.messages.size() > 0) ? this.messages.toString() : "null") + "}";
    }
}
