/*
 * Static helpers that read and write booleans and ints in one SharedPreferences file named after
 * the app's package and opened in private mode. The Key annotation limits callers at compile time
 * to the listed string constants. Getters return the supplied default when a key was never
 * written.
 */
package com.motorola.controller.trackpad;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class Prefs {

    public static boolean getBoolean(Context context, @Key String key, boolean def) {
        return getPrefs(context).getBoolean(key, def);
    }

    public static void putBoolean(Context context, @Key String key, boolean value) {
        // apply writes to disk in the background, but the new value is visible to getBoolean at
        // once.
        getPrefs(context).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, @Key String key, int def) {
        return getPrefs(context).getInt(key, def);
    }

    public static void putInt(Context context, @Key String key, int value) {
        getPrefs(context).edit().putInt(key, value).apply();
    }

    public static SharedPreferences getPrefs(Context context) {
        // Each call reopens the same file by package name, so every key here shares one store.
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * Source retention means the annotation only guides lint and compile-time checks; nothing
     * limits the key strings at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef(value = {
            Key.NAV_TRACK_PAD_GUIDE,
            Key.SHOW_CHOOSE_VIEW_FIRST,
            Key.HAS_SHOWN_TRACKPAD_HELP,
            Key.TRACK_PAD_MODE,
            Key.TRACK_PAD_ORIENTATION,
            Key.TRACK_PAD_REMOTE_TOOLTIPS,
            Key.MODE_CHOOSER_BUBBLE_ENABLE,
            Key.SHOW_SWITCH_MODE_TIP,
            Key.POINTER_MODE,
            Key.SHOW_LASER_TIP,
            Key.KEY_TUTORIAL_SHOWED
    })
    public @interface Key {
        // These strings are the stored key names; changing one leaves values saved under the old
        // name unreachable.
        String NAV_TRACK_PAD_GUIDE = "NavTrackpadGuide";
        String SHOW_CHOOSE_VIEW_FIRST = "ShowChooserView";
        String HAS_SHOWN_TRACKPAD_HELP = "HasTrackpadHelp";
        String TRACK_PAD_MODE = "TrackpadMode";
        String TRACK_PAD_ORIENTATION = "TrackpadOrientation";
        String TRACK_PAD_REMOTE_TOOLTIPS = "TrackpadRemoteTooltips";
        String MODE_CHOOSER_BUBBLE_ENABLE = "ModeChooserBubbleEnable";
        String SHOW_SWITCH_MODE_TIP = "ShowSwitchModeTip";
        String POINTER_MODE = "PointerMode";
        String SHOW_LASER_TIP = "ShowLaserTip";
        String KEY_TUTORIAL_SHOWED = "HdmiTutorialShowed";

    }

}
