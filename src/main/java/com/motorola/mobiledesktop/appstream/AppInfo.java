/*
 * Describes an app installed for one user. Two AppInfo objects are equal only when package and
 * user match, and they sort by display name with locale-aware rules.
 */
package com.motorola.mobiledesktop.appstream;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import app.util.AppLog;

import com.motorola.mobiledesktop.DesktopUtils;
import com.motorola.mobiledesktop.MobileDesktopApplication;

import java.text.Collator;
import java.util.Locale;
import java.util.Objects;

public class AppInfo implements Comparable<AppInfo> {

    private static final String TAG = "AppInfo";
    public String pkg;
    public String name;
    public int userId;
    public Drawable icon;

    /**
     * Collator for Chinese text, used when the configured country is CN, or on PRC devices when
     * both names start with a CJK ideograph.
     */
    private static final Collator COMPARATOR_CN = Collator.getInstance(Locale.CHINA);

    /**
     * True when the first non-blank character lies in U+4E00–U+9FA5, a CJK ideograph range; a
     * blank string gives false.
     */
    private boolean startWithCNLanguage(String s) {
        if (TextUtils.isEmpty(s.trim())) {
            return false;
        }

        char first = s.trim().charAt(0);
        return first >= '\u4E00' && first <= '\u9FA5';
    }

    /**
     * Name and icon are ignored, so one package for two users gives two distinct entries, while a
     * renamed copy equals the original.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AppInfo)) return false;
        AppInfo appInfo = (AppInfo) o;
        return userId == appInfo.userId &&
                Objects.equals(pkg, appInfo.pkg);
    }

    @Override
    public int hashCode() {
        return Objects.hash(pkg, userId);
    }

    @Override
    public String toString() {
        return "AppInfo{" +
                "pkg='" + pkg + '\'' +
                ", name='" + name + '\'' +
                ", userId=" + userId +
                '}' + "\n";
    }

    /**
     * Reads the country of the first locale in the app configuration. Otherwise names compare
     * ignoring case, so "apple" sorts before "Banana". A null argument, or any exception such as a
     * null name, gives 1.
     */
    @Override
    public int compareTo(AppInfo another) {
        if (another == null) {
            return 1;
        }

        try {
            Resources resource = MobileDesktopApplication.getAppContext().getResources();
            String effectiveCountryCode = resource.getConfiguration().getLocales().get(0).getCountry();
            if (effectiveCountryCode.equals("CN")) {
                return COMPARATOR_CN.compare(name, another.name);
            }

            if (DesktopUtils.isPrcDevice() && startWithCNLanguage(name) && startWithCNLanguage(another.name)) {
                return COMPARATOR_CN.compare(name, another.name);
            }

            return name.compareToIgnoreCase(another.name);
        } catch (Exception e) {
            AppLog.error(TAG, "compareTo Exception", e);
        }

        return 1;
    }
}
