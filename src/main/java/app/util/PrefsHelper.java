/*
 * Reads and writes SharedPreferences in two ways: an instance bound to a private file named at
 * construction, and static helpers that always open the private file "MotoDesktopSp". Every write
 * sets one value and calls commit, which writes synchronously. Parcelable values go into that
 * shared file by marshalling them to bytes and Base64-encoding the bytes into a string under a
 * "parcelable_" prefixed key. They are read back through the class's CREATOR, found by reflection.
 * The unsuffixed getters and the put overloads just forward to the numbered methods.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Base64;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * manage SharedPreferences
 */
public class PrefsHelper {
    private SharedPreferences prefs;

    public PrefsHelper(Context context, String name){
        prefs = context.getSharedPreferences(name,Context.MODE_PRIVATE);
    }

    public String getString2(String key, String defaultValue ){
        return prefs.getString(key, defaultValue);
    }

    public void putString(String key, String value ){
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(key, value);
        edit.commit();
    }

    public Boolean getBoolean3(String key, boolean defaultValue ){
        return prefs.getBoolean(key, defaultValue);
    }

    /**
     * Passing a null Boolean fails with NullPointerException when it is unboxed for
     * Editor.putBoolean; the same holds for putInt and putDefaultBoolean.
     */
    public void putBoolean(String key, Boolean value ){
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(key, value);
        edit.commit();
    }
    public static void putDefaultInt(Context context, String key, int value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("MotoDesktopSp", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putInt(key, value);
        edit.commit();
    }
    public Integer getInt3(String key, int defaultValue ){
        return prefs.getInt(key, defaultValue);
    }

    public void putInt(String key, Integer value ){
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(key, value);
        edit.commit();
    }


    public static boolean getDefaultBoolean(Context mContext, String key, boolean defaultValue) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("MotoDesktopSp", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    public static void putDefaultBoolean(Context mContext, String key, Boolean value) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("MotoDesktopSp", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putBoolean(key, value);
        edit.commit();
    }

    public static int getDefaultInt(Context mContext, String key, int defaultValue) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("MotoDesktopSp", Context.MODE_PRIVATE);
        return sharedPreferences.getInt(key, defaultValue);
    }


    private static byte[] parcelableToBytes(Parcelable parcelable) {
        Parcel parcel = Parcel.obtain();
        // Writes from the start of a freshly obtained parcel; marshall then returns the raw bytes,
        // and the parcel is recycled before the array is returned.
        parcel.setDataPosition(0);
        parcelable.writeToParcel(parcel, 0);
        byte[] databytes = parcel.marshall();
        parcel.recycle();
        return databytes;
    }

    private static Parcel bytesToParcel(byte[] data) {
        Parcel parcel = Parcel.obtain();
        // After unmarshall the position sits at the end of the data, so it is reset to 0 for the
        // creator to read from the start. The caller must recycle the returned parcel.
        parcel.unmarshall(data, 0, data.length);
        parcel.setDataPosition(0);
        return parcel;
    }

    private static android.os.Parcelable.Creator<?> getCreator(Context context, String clsName) {
        Class<Parcelable> parcelableCls = android.os.Parcelable.class;
        try {
            // Loads the class with the context's class loader without running its static
            // initializer; it must be Parcelable and expose a public static CREATOR field whose
            // type is a Creator.
            Class<?> cls = Class.forName(clsName, false, context.getClassLoader());
            if (parcelableCls.isAssignableFrom(cls)) {
                Field f = cls.getField("CREATOR");
                if ((f.getModifiers() & Modifier.STATIC) != 0) {
                    Class<?> creatorType = f.getType();
                    if (Parcelable.Creator.class.isAssignableFrom(creatorType)) {
                        android.os.Parcelable.Creator<?> creator = (android.os.Parcelable.Creator<?>) f.get(null);
                        if (creator != null) {
                            return creator;
                        }
                    }
                }
            }
        } catch (IllegalAccessException | ClassNotFoundException | NoSuchFieldException e) {
        }

        // Reached when any check fails, and also when lookup throws a missing-class, missing-field
        // or access exception, all of which are swallowed above.
        return null;
    }

    public static void putParcelable(Context context, String key, Parcelable value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("MotoDesktopSp", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // A null value is stored as an empty string, which getParcelable treats like a missing key
        // and answers with null.
        if (value == null) {
            editor.putString(PARCELABLE_KEY_PREFIX + key, "");
        } else {
            byte[] bytes = parcelableToBytes(value);
            // E.g. key "cfg" is saved as "parcelable_cfg"; Base64.DEFAULT inserts line breaks,
            // which decode accepts on the way back.
            String result = android.util.Base64.encodeToString(bytes, Base64.DEFAULT);
            editor.putString(PARCELABLE_KEY_PREFIX + key, result);
        }
        editor.commit();
    }

    private static final String PARCELABLE_KEY_PREFIX = "parcelable_";

    public static <T extends android.os.Parcelable> T getParcelable(Context context, String key, Class<T> cls) {
        android.os.Parcelable.Creator<?> creator = getCreator(context, cls.getName());
        // Without a usable CREATOR nothing is read and null is returned.
        if (creator == null) {
            return null;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("MotoDesktopSp", Context.MODE_PRIVATE);
        String data = sharedPreferences.getString(PARCELABLE_KEY_PREFIX + key, null);
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        Parcel parcel = bytesToParcel(android.util.Base64.decode(data, Base64.DEFAULT));
        Object object = null;
        // A ClassLoaderCreator is handed the context's class loader so nested parcelables of app
        // classes can be resolved.
        if (creator instanceof Parcelable.ClassLoaderCreator<?>) {
            android.os.Parcelable.ClassLoaderCreator<?> classLoaderCreator =
                    (android.os.Parcelable.ClassLoaderCreator<?>) creator;
            object = classLoaderCreator.createFromParcel(parcel, context.getClassLoader());
        } else {
            object = creator.createFromParcel(parcel);
        }
        parcel.recycle();
        // Unchecked cast: the stored bytes carry no type tag, so they are read with whatever class
        // the caller passes.
        return (T) object;
    }

    public Boolean getBoolean(String key, boolean defaultValue) {
        return getBoolean3(key, defaultValue);
    }

    public Integer getInt(String key, int defaultValue) {
        return getInt3(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return getString2(key, defaultValue);
    }

    public void put(String key, Boolean value) {
        putBoolean(key, value);
    }

    public void put(String key, Integer value) {
        putInt(key, value);
    }
}
