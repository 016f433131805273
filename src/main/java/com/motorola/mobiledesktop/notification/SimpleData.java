/*
 * Holds the fields every notification payload shares: source package, app name and Base64 icon,
 * title, text and optional progress. init reads these from a status-bar notification, and
 * subclasses call super.init first so that package_name is set before they load images in the
 * posting app's context. toString opens a data block without closing it, and subclasses append
 * their fields and the closing brace.
 */
package com.motorola.mobiledesktop.notification;

import android.app.Notification;
import android.content.Context;
import android.content.pm.PackageManager;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

public class SimpleData {
    public String package_name;
    public String apk_icon;
    public String apk_name;
    public String title;
    public String content;
    public ProgressData progress;

    /**
     * Null and empty input both map to an empty string, so text fields filled this way are never
     * null.
     */
    public static String CharSequenceToStr(CharSequence data) {
        if (TextUtils.isEmpty(data)) {
            return "";
        } else {
            return data.toString();
        }
    }

    public void init(Context context, StatusBarNotification sbn) {
        Notification n = sbn.getNotification();
        this.package_name = sbn.getPackageName();
        this.apk_name = loadHeaderAppName(context, this.package_name);
        try {
            // The small icon is loaded in the posting package's context so its resource id
            // resolves there. An unknown package leaves apk_icon null.
            Context apkContext = context.createPackageContext(this.package_name, 0);
            this.apk_icon = JsonImageData.IconToBase64(apkContext, n.getSmallIcon());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        this.title = CharSequenceToStr(n.extras.getCharSequence("android.title"));
        this.content = CharSequenceToStr(n.extras.getCharSequence("android.text"));
        // progress is created only when a maximum is present. A missing current value reads as 0,
        // so a maximum of 100 with no current value gives current 0.
        if (n.extras.containsKey("android.progressMax")) {
            this.progress = new ProgressData();
            this.progress.max = n.extras.getInt("android.progressMax");
            this.progress.current = n.extras.getInt("android.progress");
        }
    }

    public String loadHeaderAppName(Context context, String packageName) {
        CharSequence name = null;
        PackageManager pm = context.getPackageManager();
        // An empty package name falls back to this app's own label.
        if (TextUtils.isEmpty(packageName)) {
            name = pm.getApplicationLabel(context.getApplicationInfo());
        } else {
            try {
                name = pm.getApplicationLabel(pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        // Returns null when no label was found or the label is empty.
        return TextUtils.isEmpty(name) ? null : String.valueOf(name);
    }

    @Override
    public String toString() {
        return "data:{apk_icon:" + (TextUtils.isEmpty(this.apk_icon) ? "none" : this.apk_icon.substring(0, 1)) + ",apk_name:" + this.apk_name + ",title:" + this.title + ",content:" + this.content + ",progress:" + ((this.progress != null) ? this.progress.toString() : "null");
    }
}
