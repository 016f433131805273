/*
 * Finds a MIME type for a Uri by scheme and checks whether that type names an image.
 */
package com.lenovo.freedrop.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

public class FileUtils {
    private static final String TAG = "FreeDrop:" + "FileUtils";
    /**
     * "content" Uris ask the ContentResolver, "file" Uris map the lowercased extension through
     * MimeTypeMap, and any other or missing scheme yields null; an exception is logged and also
     * yields null.
     */
    public static String getMimeTypeForUri(Context context, Uri uri){
        String mime = null;

        if (uri.getScheme() == null){
            return null;
        }

        try {
            if (uri.getScheme().equals("content")){
                ContentResolver resolver = context.getContentResolver();
                mime = resolver.getType(uri);
            }
            else if (uri.getScheme().equals("file")){
                String path = uri.getPath().toLowerCase();
                int index = path.lastIndexOf(".");
                String extension = null;
                // A dot must be past position 0 and not the last character, e.g.
                // "/sdcard/photo.jpg" gives "jpg", while "/sdcard/photo." yields no extension and
                // so no type.
                if (index > 0 && (index + 1) < path.length()) {
                    extension = path.substring(index + 1);
                }
                Log.d(TAG,"getMimeTypeForUri: extension="+extension);
                if (extension != null){
                    MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
                    mime = mimeTypeMap.getMimeTypeFromExtension(extension);
                }
            }
            else {
                Log.d(TAG,"Could not determine mime type for Uri "+uri);
            }
        } catch (Exception e){
            Log.i(TAG,"getMimeTypeForUri ex",e);
        }

        return mime;
    }

    public static boolean isImageUri(Context aContext, Uri uri){
        boolean result = false;

        String mime = getMimeTypeForUri(aContext,uri);
        Log.i(TAG,"get mime : "+mime);

        // A substring test, so "image/png" and any other type containing "image" count; a null or
        // empty type never does.
        if (!TextUtils.isEmpty(mime) && mime.contains("image")){
            result = true;
        }

        return result;
    }

}
