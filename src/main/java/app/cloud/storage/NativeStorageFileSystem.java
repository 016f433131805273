/*
 * Serves file requests against a local directory tree. Each incoming path is mapped onto rootPath
 * by resolvePath, the operation runs through java.io or java.nio, and the outcome is reported as a
 * Type status code while the caller's FileNode is refreshed from the file on disk. Every
 * successful create, delete, move, resize or write passes the path to notifyFileChanged. That
 * hands it to a ScanHandler on a background HandlerThread, so the media scanner re-indexes it
 * after 500 ms without further changes. Changes are scanned only between start() and stop();
 * outside that window notifications are dropped, but the file operations still work.
 */
package app.cloud.storage;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.motorola.clouddrive.server.data.DiskInfo;
import com.motorola.clouddrive.server.data.FileNode;
import com.motorola.clouddrive.server.data.SocketPacket.Type;
import com.motorola.clouddrive.server.filesystem.FileSystem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.DirectoryNotEmptyException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

/**
 * A {@link FileSystem} that accesses files using Java native file APIs.
 *
 */
public class NativeStorageFileSystem implements FileSystem {

    private final Context context;
    private final String rootPath;
    /**
     * Both fields are null until start() and again after stop(); a non-null scanHandler is what
     * marks the scanner as running.
     */
    private HandlerThread scanThread = null;
    private ScanHandler scanHandler = null;

    public NativeStorageFileSystem(Context context, String rootPath) {
        this.context = context;

        String path = new String(rootPath);
        // A single trailing separator is stripped because resolvePath puts a separator before
        // every segment; for example "/sdcard/" is stored as "/sdcard", so paths never contain a
        // double separator.
        this.rootPath = path.endsWith(File.separator) ? path.substring(0, path.length() - 1) : path;
    }

    /**
     * Debounces media-scan requests per path on the scan thread's looper; pendingPaths maps each
     * path to the exact String instance carried by its queued message.
     */
    private class ScanHandler extends Handler {

        /**
         * Guarded by its own monitor because scheduleFileScan runs on the calling thread while
         * handleMessage runs on the scan thread.
         */
        private HashMap<String, String> pendingPaths = new HashMap<>();

        public ScanHandler(Looper looper) {
            super(looper);
        }

        private void scanMediaFile(String path) {
            if (TextUtils.isEmpty(path)) {
                return;
            }

            Log.i("NativeStorageFileSystem", "requestScanFile: " + path);

            // Null MIME types let the scanner infer the type from the file; the completion
            // callback only logs the resulting content URI.
            MediaScannerConnection.scanFile(context, new String[]{path}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            Log.i("NativeStorageFileSystem", "onScanCompleted: " + path + "; uri: " + uri);
                        }
                    });
        }

        // Replaces any pending scan of the same path, so bursts of changes trigger a single scan.
        public void scheduleFileScan(String path) {
            String existing;

            synchronized (pendingPaths) {
                existing = pendingPaths.remove(path);
                pendingPaths.put(path, path);
            }

            if (existing != null) {
                // Handler.removeMessages matches obj by identity, which is why the previously
                // stored instance is passed, not the new equal string. Example: two calls for "/a"
                // 200 ms apart first queue instance A, then remove A and queue B, so one scan runs
                // 500 ms after the second call.
                removeMessages(MSG_SCHEDULE_SCAN, existing);
            }

            sendMessageDelayed(obtainMessage(MSG_SCHEDULE_SCAN, path), 500);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SCHEDULE_SCAN:
                    String path = (String) msg.obj;
                    // Clearing the entry keeps pendingPaths holding only paths that still have a
                    // queued message, so it does not grow with every path ever scanned.
                    synchronized (pendingPaths) {
                        pendingPaths.remove(path);
                    }
                    scanMediaFile(path);
                    break;
            }
        }

        private final int MSG_SCHEDULE_SCAN = 1;
    }

    private void notifyFileChanged(String path) {
        // Returns quietly before start() or after stop(), so file operations never depend on the
        // scanner running.
        if (scanHandler == null) return;

        scanHandler.scheduleFileScan(path);
    }

    @Override
    public Type createFile(FileNode fileNode) {
        String filePath = resolvePath(fileNode.getFileName());
        File file = new File(filePath);

        // An existing file or directory of that name is rejected before any creation attempt.
        if (file.exists()) {
            return Type.CLOUD_DRIVE_PKG_ERROR_ALREADY_EXISTS;
        }

        if (fileNode.isIsDirectory()) {
            // mkdirs also creates any missing parent directories and returns false when the
            // directory cannot be made.
            if (!filePath.endsWith(File.separator)) {
                filePath += File.separator;
            }

            if (!new File(filePath).mkdirs()) {
                return Type.CLOUD_DRIVE_PKG_ERROR_UNKNOWN;
            }
        } else {
            try {
                // createNewFile does not create parent directories; a missing parent surfaces as
                // an IOException and the UNKNOWN code.
                file.createNewFile();
            } catch (IOException ex) {
                ex.printStackTrace();
                return Type.CLOUD_DRIVE_PKG_ERROR_UNKNOWN;
            }
        }

        fileNode.updateToFileIgnoreName(new File(filePath));
        notifyFileChanged(filePath);
        return Type.CLOUD_DRIVE_PKG_SUCCESS;
    }

    @Override
    public Type deletedFile(String filePath) {
        String resolvedPath = resolvePath(filePath);
        File file = new File(resolvedPath);

        if (!file.exists()) {
            return Type.CLOUD_DRIVE_PKG_ERROR_NAME_NOT_FOUND;
        }

        // deleteRecursively reports no individual failures; success is judged only by whether the
        // top-level path is gone, so a directory whose children were partly removed still yields
        // ACCESS_DENIED.
        deleteRecursively(file);
        if (file.exists()) {
            return Type.CLOUD_DRIVE_PKG_ERROR_ACCESS_DENIED;
        }
        notifyFileChanged(resolvedPath);
        return Type.CLOUD_DRIVE_PKG_SUCCESS;
    }

    @Override
    public DiskInfo getDiskInfo() {
        return new DiskInfo(context);
    }

    @Override
    public Type getFileInfo(String filePath, FileNode fileNode) {
        String resolvedPath = resolvePath(filePath);
        File file = new File(resolvedPath);
        if (!file.exists()) {
            return Type.CLOUD_DRIVE_PKG_ERROR_NAME_NOT_FOUND;
        }

        fileNode.updateToFileIgnoreName(file);
        return Type.CLOUD_DRIVE_PKG_SUCCESS;
    }

    @Override
    public List<FileNode> getFileNodes(String fileName) {
        List<FileNode> fileNodes = new ArrayList<>();

        String resolvedPath = resolvePath(fileName);
        File dir = new File(resolvedPath);
        // listFiles returns null when the path is not a directory or cannot be read, so a missing
        // path, a plain file and an empty directory all give an empty list.
        File[] files = dir.listFiles();

        if (files != null && files.length > 0) {
            for (File file : files) {
                fileNodes.add(new FileNode(file));
            }
        }

        return fileNodes;
    }

    @Override
    public Type moveFile(String oldFilePath, String newFilePath, boolean hasToOverride, FileNode fileNode) {
        File oldFile = new File(resolvePath(oldFilePath));
        if (!oldFile.exists()) {
            return Type.CLOUD_DRIVE_PKG_ERROR_NAME_NOT_FOUND;
        }

        File newFile = new File(resolvePath(newFilePath));

        // java.nio.file.Files is only available from API 26, so older devices get NOT_IMPLEMENTED
        // without either file being touched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            java.nio.file.Path source = oldFile.toPath();
            java.nio.file.Path target = newFile.toPath();

            try {
                // Without REPLACE_EXISTING an existing target raises FileAlreadyExistsException;
                // with it, replacing a non-empty directory raises DirectoryNotEmptyException.
                if (hasToOverride) {
                    Files.move(source, target, StandardCopyOption.REPLACE_EXISTING);
                } else {
                    Files.move(source, target);
                }
            } catch (FileAlreadyExistsException ex) {
                ex.printStackTrace();
                return Type.CLOUD_DRIVE_PKG_ERROR_ALREADY_EXISTS;
            } catch (DirectoryNotEmptyException ex) {
                ex.printStackTrace();
                return Type.CLOUD_DRIVE_PKG_ERROR_ACCESS_DENIED;
            } catch (IOException ex) {
                ex.printStackTrace();
                return Type.CLOUD_DRIVE_PKG_ERROR_ACCESS_DENIED;
            } catch (SecurityException ex) {
                ex.printStackTrace();
                return Type.CLOUD_DRIVE_PKG_ERROR_ACCESS_DENIED;
            }

            File actualNewFile = new File(resolvePath(newFilePath));
            fileNode.updateToFileIgnoreName(actualNewFile);

            // Both paths are scanned so the media index drops the old entry and picks up the new
            // one.
            notifyFileChanged(oldFile.getAbsolutePath());
            notifyFileChanged(actualNewFile.getAbsolutePath());
            return Type.CLOUD_DRIVE_PKG_SUCCESS;
        } else {
            return Type.CLOUD_DRIVE_PKG_ERROR_NOT_IMPLEMENTED;
        }
    }

    @Override
    public byte[] readFile(String filePath, long fileOffset, long requestedLength, long maxPreReadLength, FileNode fileNode) {
        byte[] retbuf = null;
        // The read covers the larger of the requested and pre-read lengths, then is clipped to the
        // file end and to the largest array size. Example: a 100-byte file read at offset 90 with
        // requested 4 and pre-read 64 starts at 64 and is clipped to 10 bytes.
        long length = Math.max(requestedLength, maxPreReadLength);

        String resolvedPath = resolvePath(filePath);

        // The node is refreshed before the file is opened, so it is updated even when the read
        // then fails.
        if (fileNode != null) {
            fileNode.updateToFileIgnoreName(new File(resolvedPath));
        }

        try (RandomAccessFile accessFile = new RandomAccessFile(resolvedPath, "r")) {
            long fileLength = accessFile.length();

            // Reading at or past the end returns null, the same value returned when opening or
            // reading throws.
            if (fileOffset >= fileLength) {
                accessFile.close();
                return null;
            }

            if ((fileOffset + length) > fileLength) {
                length = fileLength - fileOffset;
            }

            if (length > Integer.MAX_VALUE) {
                length = Integer.MAX_VALUE;
            }

            retbuf = new byte[(int) length];
            accessFile.seek(fileOffset);
            accessFile.read(retbuf, 0, (int) length);
            accessFile.close();
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        return retbuf;
    }

    @Override
    public Type resizeFile(FileNode fileNode, long fileLength) {
        String resolvedPath = resolvePath(fileNode.getFileName());

        // Mode "rw" creates the file if absent, and setLength then truncates or extends it.
        // FileNotFoundException arises when the path cannot be opened at all, such as a missing
        // parent or a directory.
        try (RandomAccessFile accessFile = new RandomAccessFile(resolvedPath, "rw")) {
            accessFile.setLength(fileLength);
            accessFile.close();
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
            return Type.CLOUD_DRIVE_PKG_ERROR_NAME_NOT_FOUND;
        } catch (IOException ex) {
            ex.printStackTrace();
            return Type.CLOUD_DRIVE_PKG_ERROR_ACCESS_DENIED;
        }

        fileNode.updateToFileIgnoreName(new File(resolvedPath));
        notifyFileChanged(resolvedPath);
        return Type.CLOUD_DRIVE_PKG_SUCCESS;
    }

    @Override
    public void start() {
        // Repeated calls are ignored while a scan thread already exists.
        if (scanHandler != null) {
            return;
        }

        scanThread = new HandlerThread("NativeStorageFileSystem");
        scanThread.start();
        scanHandler = new ScanHandler(scanThread.getLooper());
    }

    @Override
    public void stop() {
        if (scanHandler == null) {
            return;
        }

        // Queued scans are dropped before the looper quits, so changes from the last 500 ms are
        // never scanned; clearing the fields lets a later start() create a fresh thread.
        scanHandler.removeCallbacksAndMessages(null);
        scanThread.quitSafely();
        scanHandler = null;
        scanThread = null;
    }

    @Override
    public Type writeFile(FileNode fileNode, long fileOffset, byte[] buffer) {
        String resolvedPath = resolvePath(fileNode.getFileName());
        try (RandomAccessFile accessFile = new RandomAccessFile(resolvedPath, "rw")) {
            // "rw" mode creates the file if it does not exist, and seeking past the end then
            // writing extends it.
            accessFile.seek(fileOffset);
            accessFile.write(buffer);
            accessFile.close();
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
            return Type.CLOUD_DRIVE_PKG_ERROR_NAME_NOT_FOUND;
        } catch (IOException ex) {
            ex.printStackTrace();
            return Type.CLOUD_DRIVE_PKG_ERROR_ACCESS_DENIED;
        }

        long fileLength = buffer.length;
        fileNode.updateToFileIgnoreName(new File(resolvedPath));
        fileNode.setLength(fileLength);
        notifyFileChanged(resolvedPath);
        return Type.CLOUD_DRIVE_PKG_SUCCESS;
    }

    /**
     * Backslashes become the platform separator, empty and "." segments are dropped, and ".."
     * removes the previous segment but is ignored when none remain, so the result always begins
     * with rootPath. Example: with root "/sdcard", "a\..\..\b/" resolves to "/sdcard/b/", keeping
     * the trailing separator.
     */
    private String resolvePath(String path) {
        path = path.replace('\\', File.separatorChar);

        List<String> parts = new ArrayList<>();
        for (String segment : path.split(Pattern.quote(File.separator))) {
            if (segment.isEmpty() || segment.equals(".")) {
                continue;
            }
            if (segment.equals("..")) {
                if (!parts.isEmpty()) {
                    parts.remove(parts.size() - 1);
                }
                continue;
            }
            parts.add(segment);
        }

        StringBuilder resolved = new StringBuilder(this.rootPath);
        for (String part : parts) {
            resolved.append(File.separator).append(part);
        }
        if (path.endsWith(File.separator)) {
            resolved.append(File.separator);
        }
        return resolved.toString();
    }

    private void deleteRecursively(File file) {
        // Children are removed first because File.delete fails on a non-empty directory; a null
        // listing skips straight to deleting the directory itself.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursively(child);
                }
            }
        }

        file.delete();
    }
}
