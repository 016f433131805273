/*
 * Starts the help, open-source licence, media output and privacy screens from a given context;
 * each does nothing for a null context. Only openHelp and openPrivacyPolicy catch a failure to
 * start, logging a warning.
 */
package app.util;

import android.content.Context;
import android.content.Intent;

import com.motorola.mobiledesktop.desktop.about.HelpActivity;
import com.motorola.mobiledesktop.desktop.about.OslActivity;

public class HelpUtils {

    public static void openHelp(Context context) {
        if (context == null) {
            return;
        }
        try {
            Intent intent = new Intent(context, HelpActivity.class);
            context.startActivity(intent);
        } catch (Exception e) {
            AppLog.warn("MotoHelpUtils", "gotoHelp", e);
        }
    }

    public static void openOpenSourceLicenses(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, OslActivity.class);
        context.startActivity(intent);
    }

    public static void openMediaOutput(Context context) {
        if (context == null) {
            return;
        }
        // This is an implicit intent; startActivity throws ActivityNotFoundException if no
        // installed activity handles the action.
        Intent intent = new Intent("com.motorola.mobiledesktop.action.MEDIA_OUTPUT");
        context.startActivity(intent);
    }

    public static void openPrivacyPolicy(Context context) {
        if (context == null) {
            return;
        }
        try {
            Intent privacyIntent = new Intent("com.motorola.intent.action.PRIVACY_CONTROLS_SETTINGS");
            // NEW_TASK lets this start from a context that is not an activity.
            privacyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(privacyIntent);
        } catch (Exception e) {
            AppLog.warn("MotoHelpUtils", "openPrivacyPolicy", e);
        }
    }
}
