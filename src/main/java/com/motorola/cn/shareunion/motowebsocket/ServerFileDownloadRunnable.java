/*
 * Streams every file of a share task into one archive written to an output stream, with one entry
 * per uri, and reports start, progress, finish or error through ShareProgressReporter. For each
 * index it opens the path from the matching ShareFile, falling back to the content resolver. With
 * no ShareFile, it reads the name and size from a content query or from a file on disk. On the
 * first failure it sends a status action of type 2 over the websocket and stops, unless the task's
 * entry in the shared streams map is RuntimeSettings.emptyStream. At the end it closes the writer,
 * the output and the second descriptor in pfds.
 */
package com.motorola.cn.shareunion.motowebsocket;

import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.motorola.mobiledesktop.MobileDesktopApplication;

import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

import org.json.JSONObject;

import app.util.AppLog;
import fileunion.util.FileUnionLog;
import app.runtime.RuntimeSettings;

public class ServerFileDownloadRunnable implements Runnable {

    private static final String TAG = "k";

    private OutputStream output;
    private ArchiveStream.ArchiveType archiveType;
    private ShareFiles shareFiles;
    private ShareProgressReporter progressReporter;
    private String taskId;
    /**
     * Maps a task id to a per-file array, which ShareProgressReporter indexes by file id to keep
     * the last byte count it forwarded.
     */
    private HashMap<String, long[]> progress;
    /**
     * Shared with other code, so it is only read while holding its monitor.
     */
    private final HashMap<String, InputStream> streams;
    private ChannelHandlerContext ctx;
    private WsMessageFormatServer formatter;
    /**
     * Only index 1 is used, and run closes it when it ends.
     */
    private ParcelFileDescriptor[] pfds;

    /**
     * Keeps the caller's maps and streams by reference, so changes made elsewhere are seen while
     * the task runs.
     */
    public ServerFileDownloadRunnable(OutputStream output, ArchiveStream.ArchiveType archiveType, ShareFiles shareFiles, ShareProgressReporter progressReporter,
                                      String taskId, HashMap<String, long[]> progrss, HashMap<String, InputStream> stream, ChannelHandlerContext channelHandlerContext,
                                      WsMessageFormatServer wsMessageFormatServer, ParcelFileDescriptor[] parcelFileDescriptor) {
        this.output = output;
        this.archiveType = archiveType;
        this.shareFiles = shareFiles;
        this.progressReporter = progressReporter;
        this.taskId = taskId;
        this.progress = progrss;
        this.streams = stream;
        this.ctx = channelHandlerContext;
        this.formatter = wsMessageFormatServer;
        this.pfds = parcelFileDescriptor;
    }

    @Override
    public void run() {
        ArchiveWriter archiveWriter = new ArchiveWriter(output, archiveType);
        // Counts bytes over the whole task and is not reset per file: after a 100-byte file and 30
        // bytes of the next one, notifyProgress gets 130 with file id 1.
        long readSize = 0;
        AppLog.debug(TAG, "download file shareFiles =" + shareFiles.toString());
        Uri[] uris = shareFiles.uris;
        for (int i = 0; i < uris.length; i++) {
            Uri uri = uris[i];
            // Stays -1 unless this index has ShareFile metadata, and then holds the task-wide
            // total rather than this file's size.
            long totalSize = -1;
            // 0 means the file was copied; negative values are the error codes set below.
            int cause = 0;
            InputStream input = null;
            Cursor cursor = null;
            try {
                String name = "";
                long size = -1;
                ShareFile file = null;
                // files may be null, shorter than uris, or hold nulls; those indexes get their
                // name and size from the uri instead.
                if (shareFiles.files != null && shareFiles.files.size() > i && shareFiles.files.get(i) != null) {
                    file = shareFiles.files.get(i);
                    totalSize = shareFiles.totalSize;
                    name = file.name;
                    size = file.size;
                    AppLog.debug(TAG, "i:" + i + " file =" + file + " name:" + name + " size:" + size);
                }
                if (file != null) {
                    try {
                        /*load file first then uri*/
                        input = !TextUtils.isEmpty(file.path) ? new FileInputStream(file.path) : MobileDesktopApplication.getAppContext().getContentResolver().openInputStream(uri);
                    } catch (Exception e) {
                        AppLog.warn(TAG, "ServerFileDownloadRunnable FileInputStream failed:" + e.toString());
                        e.printStackTrace();
                    }
                    // A failed path open is retried through the uri; an exception from this retry
                    // goes to the outer catch blocks.
                    if (input == null && !TextUtils.isEmpty(file.path)) {
                        AppLog.warn(TAG, "retry openInputStream form uri:" + uri);
                        input = MobileDesktopApplication.getAppContext().getContentResolver().openInputStream(uri);
                    }
                }
                if (input == null) {
                    if (uri.getScheme().startsWith("content")) {
                        cursor = MobileDesktopApplication.getAppContext().getContentResolver().query(uri, new String[]{
                                MediaStore.MediaColumns.SIZE,
                                MediaStore.MediaColumns.DISPLAY_NAME,
                        }, null, null, null);
                        // Only the first row is read; an empty or null cursor ends this file with
                        // code -3.
                        if (cursor != null && cursor.moveToNext()) {
                            AppLog.debug(TAG, "ServerFileDownloadRunnable cursor size =" + cursor.getCount());
                            size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE));
                            name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME));
                            // A missing display name falls back to the index, for example "2".
                            if (name == null) {
                                name = Integer.toString(i);
                            }
                            // A name without a dot gets an extension from the uri's MIME type:
                            // "photo" with image/jpeg becomes "photo.jpg".
                            if (!name.contains(".")) {
                                String extension = MimeTypeMap.getSingleton()
                                        .getExtensionFromMimeType(MobileDesktopApplication.getAppContext().getContentResolver().getType(uri));
                                if (!TextUtils.isEmpty(extension)) {
                                    name += '.' + extension;
                                }
                            }
                        } else {
                            throw new FileNotFoundException();
                        }
                    } else if (uri.getScheme().startsWith("file")) {
                        File localFile = new File(uri.getPath());
                        if (localFile.exists()) {
                            size = localFile.length();
                            name = localFile.getName();
                        } else {
                            throw new FileNotFoundException();
                        }
                    } else {
                        throw new FileNotFoundException();
                    }
                    // Both content and file schemes are opened through the resolver once their
                    // metadata has been found.
                    input = MobileDesktopApplication.getAppContext().getContentResolver().openInputStream(uri);
                }
                if (input == null) {
                    throw new FileNotFoundException();
                } else {
                    // The index prefix keeps equal names apart, so two files named a.txt become
                    // "0/a.txt" and "1/a.txt".
                    archiveWriter.putEntry(i + "/" + name, size);
                }
                // 256 << 10 is 262144 bytes, a 256 KiB buffer allocated for each file.
                byte[] buffer = new byte[256 << 10];
                // Start is reported once, only after the first file opens; if file 0 fails before
                // this point, no start is sent.
                if (i == 0) {
                    progressReporter.notifyStart(taskId, i, totalSize, progress);
                }
                while (true) {
                    int n;
                    try {
                        n = input.read(buffer);
                    } catch (IOException e) {
                        // a failed read still closes the entry and is reported with code -2
                        cause = -2;
                        break;
                    }
                    if (n < 0) {
                        break;
                    }
                    archiveWriter.write(buffer, 0, n);
                    readSize += n;
                    progressReporter.notifyProgress(taskId, i, readSize, totalSize, progress);
                }
                archiveWriter.closeEntry();
            } catch (FileNotFoundException e) {
                // -3 means the file could not be found or opened, and -4 means another I/O
                // failure. Any other exception is logged and also reported with -4.
                cause = -3;
                FileUnionLog.error(TAG, "", e);
            } catch (IOException e) {
                cause = -4;
                FileUnionLog.error(TAG, "", e);
            } catch (Exception e) {
                cause = -4;
                FileUnionLog.error(TAG, "", e);
            }
            // Runs after both success and failure, because the catch blocks do not return.
            if (cursor != null) cursor.close();
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    FileUnionLog.error(TAG, "", e);
                }
            }
            if (cause != 0) {
                boolean isCanceled = false;
                synchronized (streams) {
                    if (streams.get(taskId) == RuntimeSettings.emptyStream) isCanceled = true;
                }
                // When the marker is present, no status or error is sent and the loop goes on to
                // the next uri, because the break below is skipped.
                if (!isCanceled) {
                    try {
                        JSONObject payload = new JSONObject();
                        payload.put("taskId", taskId);
                        // createAction gives this status message the handler's next sequence id.
                        payload.put("type", 2);
                        ctx.writeAndFlush(new TextWebSocketFrame(formatter.createAction("status", payload).toString()));
                    } catch (Exception e) {
                        FileUnionLog.error(TAG, "", e);
                    }
                    progressReporter.notifyError(taskId, i, cause);
                    // Stops all remaining files, so notifyFinish is never called for this task.
                    break;
                }
            } else if (i == uris.length - 1) {
                progressReporter.notifyFinish(taskId, i, totalSize);
            }
        }
        // The writer is closed first so its trailing data reaches output. The stream and the pipe
        // descriptor are closed even if an earlier close throws.
        try {
            archiveWriter.close();
        } finally {
            try {
                output.close();
            } catch (IOException e) {
                FileUnionLog.error(TAG, "", e);
            }
            try {
                pfds[1].close();
            } catch (IOException e) {
                FileUnionLog.error(TAG, "", e);
            }
        }
    }

}
