/*
 * Asks the platform media scanner to index one file path per call; empty paths are ignored.
 */
package app.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class MediaScanHelper {

    private List<String> pendingFiles = new ArrayList<>();
    private List<String> scannedFiles = new ArrayList<>();

    private Context context;

    public MediaScanHelper(Context context) {
        this.context = context;
    }

    public void scanFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }

        String[] paths = new String[]{
                filePath
        };

        // Null MIME types let the scanner infer each type from the file, and with a null callback
        // the call returns without waiting for the scan.
        MediaScannerConnection.scanFile(context, paths, null, null);
    }

}
