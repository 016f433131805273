/*
 * Extends the basic notification payload with the expanded title, summary and large image of a
 * big-picture notification. The image comes from a Bitmap extra when one is present, and otherwise
 * from an Icon extra loaded through the posting app's context. Either way it is stored as Base64
 * JPEG text.
 */
package com.motorola.mobiledesktop.notification;

import android.app.Notification;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

public class BigPictureData extends SimpleData {
    public String expand_tile;
    public String expand_summary;
    public String big_picture;

    @Override
    public void init(Context context, StatusBarNotification sbn) {
        super.init(context, sbn);
        Notification n = sbn.getNotification();
        // Each extras key is read only if present, so an absent key leaves its field null rather
        // than empty.
        if (n.extras.containsKey("android.title.big")) {
            this.expand_tile = CharSequenceToStr(n.extras.getCharSequence("android.title.big"));
        }
        if (n.extras.containsKey("android.summaryText")) {
            this.expand_summary = CharSequenceToStr(n.extras.getCharSequence("android.summaryText"));
        }
        if (n.extras.containsKey("android.picture") && n.extras.getParcelable("android.picture") != null) {
            this.big_picture = JsonImageData.bitmapToBase64((Bitmap)n.extras.getParcelable("android.picture"));
        } else if (n.extras.containsKey("android.pictureIcon") && n.extras.getParcelable("android.pictureIcon") != null) {
            // The Icon is loaded in the posting package's context so its resources resolve there.
            // If that package cannot be found, big_picture stays null.
            try {
                Context apkContext = context.createPackageContext(this.package_name, 0);
                this.big_picture = JsonImageData.IconToBase64(apkContext, (Icon) n.extras.getParcelable("android.pictureIcon"));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String toString() {
        // Only the first character of the Base64 image is printed, which keeps the log line short;
        // the closing brace ends the block opened by SimpleData.toString.
        return super.toString() + ",expand_tile:" + this.expand_tile + ",expand_summary:" + this.expand_summary + ",big_picture:" + (TextUtils.isEmpty(this.big_picture) ? "none" : this.big_picture.substring(0, 1)) + "}";
    }
}
