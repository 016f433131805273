/*
 * Extends the basic payload with the caller's name and Base64 avatar, both taken from a call
 * notification's person extra.
 */
package com.motorola.mobiledesktop.notification;

import android.app.Notification;
import android.app.Person;
import android.content.Context;
import android.content.pm.PackageManager;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

public class CallData extends SimpleData {
    public String person_name;
    public String person_icon;

    @Override
    public void init(Context context, StatusBarNotification sbn) {
        super.init(context, sbn);
        Notification n = sbn.getNotification();
        if (n.extras.containsKey("android.callPerson")) {
            Person person = (Person) n.extras.getParcelable("android.callPerson");
            // A missing name becomes an empty string rather than null.
            this.person_name = CharSequenceToStr(person.getName());
            try {
                // The avatar Icon is loaded in the posting app's context. If that package is
                // unknown, person_icon stays null but person_name is kept.
                Context apkContext = context.createPackageContext(this.package_name, 0);
                this.person_icon = JsonImageData.IconToBase64(apkContext, person.getIcon());
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String toString() {
        // Only the first character of the Base64 avatar is printed, which keeps the log line
        // short.
        return super.toString() + ",person_name:" + this.person_name + ",person_icon:" + (TextUtils.isEmpty(this.person_icon) ? "none" : this.person_icon.substring(0, 1)) + "}";
    }
}
