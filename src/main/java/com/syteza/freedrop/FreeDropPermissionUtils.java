/*
 * Lists which storage, media and notification runtime permissions the app still lacks for file
 * drop. The check runs through one shared instance that holds the application context.
 */
package com.syteza.freedrop;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/** The runtime permissions file drop needs to read shared files and show its notifications. */
public class FreeDropPermissionUtils {
    private static FreeDropPermissionUtils sInstance;

    private final Context mContext;

    private FreeDropPermissionUtils(Context context) {
        // The application context is kept so the singleton does not hold on to the activity that
        // first asked for it.
        mContext = context.getApplicationContext();
    }

    public static synchronized FreeDropPermissionUtils getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FreeDropPermissionUtils(context);
        }
        return sInstance;
    }

    private static String[] requiredPermissions() {
        // From Android 13 (API 33), media reads are split by type and notifications need a grant,
        // while older releases use the broad external storage pair.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                    Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.POST_NOTIFICATIONS};
        }
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    /** The required permissions not granted yet (empty when all are granted). */
    public List<String> getNotGrantedPermission() {
        List<String> notGranted = new ArrayList<>();
        for (String permission : requiredPermissions()) {
            // The result keeps the order of the required array.
            if (mContext.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                notGranted.add(permission);
            }
        }
        return notGranted;
    }
}
