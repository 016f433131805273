/*
 * Reads paths, display names, sizes and MIME types of shared files from their uris or names, and
 * makes bitmaps and PNG bytes for previews. Content uris are looked up through queryString, which
 * reads one column of the first row and gives null for any other scheme, an empty result or an
 * error.
 */
package fileunion.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Locale;

import runtime.CollectionUtils;

/**
 * Paths, names, sizes and thumbnails of shared files.
 */
public class FileUtils {
    private static final String TAG = "FileUtils2";

    /** The file path a file: uri or a media store content: uri stands for, or null. */
    public static String getRealPathFromUri(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Only content uris reach the query, so any scheme other than file or content gives null.
        return queryString(context, uri, MediaStore.MediaColumns.DATA);
    }

    /** The path of an external storage document uri ("primary:Download/a.txt"), or null. */
    public static String getFilePath(Context context, Uri uri) {
        if (DocumentsContract.isDocumentUri(context, uri)
                && "com.android.externalstorage.documents".equals(uri.getAuthority())) {
            // Limit 2 keeps any later colons in the path part; for example,
            // "primary:Download/a.txt" gives the storage root plus "/Download/a.txt", while other
            // volumes give null.
            String[] split = DocumentsContract.getDocumentId(uri).split(":", 2);
            if (split.length == 2 && "primary".equalsIgnoreCase(split[0])) {
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            }
        }
        return null;
    }

    public static String getDisplayName(Context context, Uri uri) {
        return queryString(context, uri, OpenableColumns.DISPLAY_NAME);
    }

    public static long getFileSize(Context context, Uri uri) {
        String size = queryString(context, uri, OpenableColumns.SIZE);
        // A provider that does not report a size gives 0.
        return size == null ? 0 : Long.parseLong(size);
    }

    public static String getFileName(String path) {
        return path == null ? null : new File(path).getName();
    }

    public static String getMimeType(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String type = dot < 0 ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.ROOT));
        return type == null ? "*/*" : type;
    }

    /** The image at uri scaled down by powers of two to about width x height, or null. */
    public static Bitmap decodeScaledBitmap(Context context, Uri uri, int width, int height) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the image bounds, without decoding pixels.
            options.inJustDecodeBounds = true;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            int sample = 1;
            // The sample doubles while the next halving still meets both targets; a 4000x3000
            // image for 500x400 stops at 4 (1000x750), since 3000/8 = 375 is below 400.
            while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            // The stream is opened again because the bounds pass used up the first one.
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (Exception e) {
            FileUnionLog.error(TAG, "decodeScaledBitmap " + e);
            return null;
        }
    }

    public static Bitmap getBitmapFromDrawable(Context context, int resId) {
        return CollectionUtils.drawableToBitmap(context.getDrawable(resId));
    }

    public static byte[] bitmapToPngBytes(Bitmap bitmap) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static String queryString(Context context, Uri uri, String column) {
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null)) {
            // Reads column 0 of the first row; a missing cursor, no rows or a null value all give
            // null.
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            FileUnionLog.error(TAG, "query " + column + " " + e);
        }
        return null;
    }
}
