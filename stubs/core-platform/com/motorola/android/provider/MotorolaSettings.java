package com.motorola.android.provider;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.Settings;

/**
 * Stand-in for the vendor settings provider (com.motorola.android.provider.MotorolaSettings). Each
 * table keeps its values in the platform table of the same name, so observers registered on
 * getUriFor(name) see every put.
 */
public final class MotorolaSettings {

    public static final class Global {
        public static int getInt(ContentResolver cr, String name) throws Settings.SettingNotFoundException {
            return Settings.Global.getInt(cr, name);
        }

        public static int getInt(ContentResolver cr, String name, int def) {
            return Settings.Global.getInt(cr, name, def);
        }

        public static float getFloat(ContentResolver cr, String name, float def) {
            return Settings.Global.getFloat(cr, name, def);
        }

        public static String getString(ContentResolver cr, String name) {
            return Settings.Global.getString(cr, name);
        }

        public static boolean putInt(ContentResolver cr, String name, int value) {
            return Settings.Global.putInt(cr, name, value);
        }

        public static boolean putFloat(ContentResolver cr, String name, float value) {
            return Settings.Global.putFloat(cr, name, value);
        }

        public static boolean putString(ContentResolver cr, String name, String value) {
            return Settings.Global.putString(cr, name, value);
        }

        public static Uri getUriFor(String name) {
            return Settings.Global.getUriFor(name);
        }
    }

    public static final class Secure {
        public static int getInt(ContentResolver cr, String name) throws Settings.SettingNotFoundException {
            return Settings.Secure.getInt(cr, name);
        }

        public static int getInt(ContentResolver cr, String name, int def) {
            return Settings.Secure.getInt(cr, name, def);
        }

        public static float getFloat(ContentResolver cr, String name, float def) {
            return Settings.Secure.getFloat(cr, name, def);
        }

        public static String getString(ContentResolver cr, String name) {
            return Settings.Secure.getString(cr, name);
        }

        public static boolean putInt(ContentResolver cr, String name, int value) {
            return Settings.Secure.putInt(cr, name, value);
        }

        public static boolean putFloat(ContentResolver cr, String name, float value) {
            return Settings.Secure.putFloat(cr, name, value);
        }

        public static boolean putString(ContentResolver cr, String name, String value) {
            return Settings.Secure.putString(cr, name, value);
        }

        public static Uri getUriFor(String name) {
            return Settings.Secure.getUriFor(name);
        }
    }

    public static final class System {
        public static int getInt(ContentResolver cr, String name) throws Settings.SettingNotFoundException {
            return Settings.System.getInt(cr, name);
        }

        public static int getInt(ContentResolver cr, String name, int def) {
            return Settings.System.getInt(cr, name, def);
        }

        public static float getFloat(ContentResolver cr, String name, float def) {
            return Settings.System.getFloat(cr, name, def);
        }

        public static String getString(ContentResolver cr, String name) {
            return Settings.System.getString(cr, name);
        }

        public static boolean putInt(ContentResolver cr, String name, int value) {
            return Settings.System.putInt(cr, name, value);
        }

        public static boolean putFloat(ContentResolver cr, String name, float value) {
            return Settings.System.putFloat(cr, name, value);
        }

        public static boolean putString(ContentResolver cr, String name, String value) {
            return Settings.System.putString(cr, name, value);
        }

        public static Uri getUriFor(String name) {
            return Settings.System.getUriFor(name);
        }
    }
}
