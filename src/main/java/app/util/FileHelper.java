/*
 * Static file helpers built around the application context. copyFileToCache gets a display name
 * through getFileName, reduces it to a bare file name and streams the uri's content into a
 * per-session folder under getDownloadDir(). getFileType and openFile both derive a MIME type from
 * the name's extension through getMimeType. openFile hands the file to the media scanner and opens
 * a viewer with the uri the scanner returns.
 */
package app.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.motorola.mobiledesktop.MobileDesktopApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.UUID;

/**
 * File helpers for the transfer screens. Files copied for sending live under {@link #getDownloadDir()},
 * one folder per session.
 */
public class FileHelper {
    private static final String TAG = "FileHelper";

    public enum FileType {
        IMAGE, VIDEO, AUDIO, TEXT, OTHER
    }

    /**
     * Lives under the app cache dir, which the system may clear, so copies kept here are not
     * permanent.
     */
    public static String getDownloadDir() {
        return new File(MobileDesktopApplication.getAppContext().getCacheDir(), "download").getAbsolutePath();
    }

    public static void scanFile(Context context, String path) {
        if (!TextUtils.isEmpty(path)) {
            MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
        }
    }

    /** Deletes a file or a folder with all it holds. */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        // A plain file has no children, so listFiles returns null for it and the loop is skipped.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Failures inside the tree are not collected; a folder's own delete fails if any
                // child remains.
                deleteFile(child);
            }
        }
        return file.delete();
    }

    public static File toFile(String path) {
        return new File(path);
    }

    /** Opens the file in a viewer app through the media store's content uri. */
    public static void openFile(Context context, String path) {
        String mimeType = getMimeType(path);
        // Scanning is asynchronous, and the intent is built in the callback, once the media store
        // has a content uri.
        MediaScannerConnection.scanFile(context, new String[]{path}, new String[]{mimeType}, (scannedPath, uri) -> {
            if (uri == null) {
                AppLog.warn(TAG, "openFile no uri for " + scannedPath);
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, mimeType);
            // NEW_TASK lets a non-activity context start the viewer; the read grant lets the
            // viewer open the uri.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                AppLog.error(TAG, "openFile", e);
            }
        });
    }

    /** True for paths in an app's private storage, which other apps cannot read. */
    public static boolean isInAppStorage(String path) {
        // Example: "/storage/emulated/0/Android/data/x/f.txt" and "/data/user/0/x/f" both match.
        return path != null && (path.startsWith("/data/") || path.contains("/Android/data/"));
    }

    /**
     * Decides by extension only: "Photo.JPG" lowers to "jpg", which maps to an image type, giving
     * IMAGE; a name with no dot gives OTHER.
     */
    public static FileType getFileType(String name) {
        String mimeType = getMimeType(name);
        if (mimeType == null) {
            return FileType.OTHER;
        }
        if (mimeType.startsWith("image/")) {
            return FileType.IMAGE;
        }
        if (mimeType.startsWith("video/")) {
            return FileType.VIDEO;
        }
        if (mimeType.startsWith("audio/")) {
            return FileType.AUDIO;
        }
        if (mimeType.startsWith("text/")) {
            return FileType.TEXT;
        }
        return FileType.OTHER;
    }

    public static String getFileName(Context context, Uri uri) {
        String name = null;
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            try (Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    name = cursor.getString(0);
                }
            } catch (Exception e) {
                AppLog.error(TAG, "getFileName", e);
            }
        }
        // Covers non-content schemes and queries with no row, using the uri's last path segment
        // instead.
        if (TextUtils.isEmpty(name)) {
            name = uri.getLastPathSegment();
        }
        return name;
    }

    public static String createUniqueId() {
        return UUID.randomUUID().toString();
    }

    /**
     * Copies the uri's content to the download dir under the session's folder and returns the copy's
     * path, or null when it cannot be read.
     */
    public static String copyFileToCache(Uri uri, String sessionId, boolean copyFiles) {
        Context context = MobileDesktopApplication.getAppContext();
        String name = getFileName(context, uri);
        // Keeping only the last name segment stops a display name like "a/../b.jpg" from writing
        // outside the session folder.
        if (name != null) {
            name = new File(name).getName();
        }
        // "." and ".." would point at the folder itself or its parent, so they get a random UUID
        // name just like empty names.
        if (TextUtils.isEmpty(name) || ".".equals(name) || "..".equals(name)) {
            name = createUniqueId();
        }
        File dir = new File(getDownloadDir(), sessionId);
        File target = new File(dir, name);
        // Creates the session folder the first time a session copies anything; later copies reuse
        // it.
        if (!dir.exists() && !dir.mkdirs()) {
            AppLog.error(TAG, "copyFileToCache cannot create " + dir);
            return null;
        }
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(target)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int n;
            // Stops at -1, end of stream; both streams close when the try block ends.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            AppLog.error(TAG, "copyFileToCache copyFiles:" + copyFiles, e);
            return null;
        }
        return target.getAbsolutePath();
    }

    private static String getMimeType(String name) {
        int dot = name == null ? -1 : name.lastIndexOf('.');
        if (dot < 0) {
            return null;
        }
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.ROOT));
    }
}
