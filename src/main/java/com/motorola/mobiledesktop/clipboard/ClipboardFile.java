package com.motorola.mobiledesktop.clipboard;

import android.text.TextUtils;

import com.motorola.mobiledesktop.RdpFile;
import com.motorola.mobiledesktop.RdpFileInputStream;
import com.motorola.mobiledesktop.RdpFileOutputStream;

import app.util.AppLog;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.URI;

/**
 * A read-only File view of one file offered on the remote clipboard. It is identified by clip data
 * id and file index, not by a local path, and most write, listing and space methods report
 * failure, null or 0.
 */
public class ClipboardFile extends File implements RdpFile {

    private int clipDataId;
    private int fileIndex;
    private String name = null;
    private long size = 0;
    private int attributes = 0;
    private RdpClipboardManager clipboardManager;

    protected ClipboardFile(int clipDataId, int fileIndex, String name, long size, int attributes) {
        // The path is empty, so inherited methods that aren't overridden here work from that empty
        // path, not from the remote name.
        super("");
        this.clipDataId = clipDataId;
        this.fileIndex = fileIndex;
        // Only the part after the last backslash is kept, e.g. "docs\a.txt" is stored as "a.txt".
        this.name = extractFileName(name);
        this.size = size;
        this.attributes = attributes;
        initClipboardManager();
        AppLog.debug("ClipboardFile", "clip data id: " + this.clipDataId+" file index: "+fileIndex);
    }

    private void initClipboardManager() {
        clipboardManager = RdpClipboardManager.getInstance();
    }

    public int getClipDataId() {
        return clipDataId;
    }

    public int getFileIndex() {
        return fileIndex;
    }

    @Override
    public int compareTo(File pathname) {
        return super.compareTo(pathname);
    }

    @Override
    public boolean canExecute() {
        // for App streaming, return false here
        return false;
    }

    @Override
    public boolean canRead() {
        // for App streaming, return true here
        return true;
    }

    @Override
    public boolean canWrite() {
        // only provide read permission
        return false;
    }

    @Override
    public boolean createNewFile() {
        // do not support
        return false;
    }

    @Override
    public boolean delete() {
        // do not support
        return false;
    }

    @Override
    public void deleteOnExit() {
        // do not support
    }

    @Override
    public boolean exists() {
        // Existence isn't cached; the clipboard manager is asked on every call.
        return clipboardManager.isValidFile(this);
    }

    @Override
    public File getAbsoluteFile() {
        return super.getAbsoluteFile();
    }

    @Override
    public String getAbsolutePath() {
        // for App streaming, return empty string here
        return "";
    }

    @Override
    public File getCanonicalFile() throws IOException {
        return super.getCanonicalFile();
    }

    @Override
    public String getCanonicalPath() throws IOException {
        return super.getCanonicalPath();
    }

    @Override
    public long getFreeSpace() {
        return 0;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getParent() {
        // for App streaming
        // All the file is from the clipboard, so return null here.
        return null;
    }

    @Override
    public File getParentFile() {
        // for App streaming
        // All the file is from the clipboard, so return null here.
        return null;
    }

    @Override
    public String getPath() {
        // for App streaming
        // All the file is from the clipboard, so return empty string here.
        return "";
    }

    @Override
    public long getTotalSpace() {
        return 0;
    }

    @Override
    public long getUsableSpace() {
        return 0;
    }

    @Override
    public boolean isAbsolute() {
        // for App streaming, always return true here
        return true;
    }

    /**
     * isDirectory and isFile are exact opposites: 0x10 set gives a directory, and 0 or e.g. 0x20
     * gives a file.
     */
    @Override
    public boolean isDirectory() {
        // 0x10 is the directory attribute bit
        return (attributes != 0) && (attributes & 0x10) != 0;
    }

    @Override
    public boolean isFile() {
        // 0x10 is the directory attribute bit
        return (attributes == 0) || (attributes & 0x10) == 0;
    }

    @Override
    public boolean isHidden() {
        // 0x2 is the hidden attribute bit
        return (attributes != 0) && (attributes & 0x2) != 0;
    }

    @Override
    public long lastModified() {
        // for App Streaming, it is not used
        return 0;
    }

    @Override
    public long length() {
        // The length is the size passed at construction, not a count of bytes read.
        return size;
    }

    @Override
    public String[] list() {
        // for App streaming, it is null here
        return null;
    }

    @Override
    public String[] list(FilenameFilter filter) {
        // for App streaming, it is null here
        return null;
    }

    @Override
    public File[] listFiles() {
        // for App streaming, it is null here
        return null;
    }

    @Override
    public File[] listFiles(FileFilter filter) {
        // for App streaming, it is null here
        return null;
    }

    @Override
    public File[] listFiles(FilenameFilter filter) {
        // for App streaming, it is null here
        return null;
    }

    @Override
    public boolean mkdir() {
        // for App streaming, do not support now
        return false;
    }

    @Override
    public boolean mkdirs() {
        // for App streaming, do not support
        return false;
    }

    @Override
    public boolean renameTo(File dest) {
        // for App streaming, do not support now
        return false;
    }

    @Override
    public boolean setExecutable(boolean executable) {
        // for App streaming, do not support
        return false;
    }

    @Override
    public boolean setExecutable(boolean executable, boolean ownerOnly) {
        // for App streaming, do not support
        return false;
    }

    @Override
    public boolean setLastModified(long time) {
        // for App streaming, do not support
        return false;
    }

    @Override
    public boolean setReadOnly() {
        // for App streaming, do not support
        return false;
    }

    @Override
    public boolean setReadable(boolean readable) {
        // for App streaming, do not support now
        return false;
    }

    @Override
    public boolean setReadable(boolean readable, boolean ownerOnly) {
        // for App streaming, do not support now
        return false;
    }

    @Override
    public boolean setWritable(boolean writable) {
        // for App streaming, do not support now
        return false;
    }

    @Override
    public boolean setWritable(boolean writable, boolean ownerOnly) {
        // for App streaming, do not support now
        return false;
    }

    @Override
    public URI toURI() {
        return super.toURI();
    }

    @Override
    public String toString() {
        return "name: " + name + " size: " + size
            + " clip data id: "+clipDataId+" index: "+fileIndex;
    }

    @Override
    public RdpFileOutputStream openOutputStream() {
        // for App streaming, do not support now
        return null;
    }

    @Override
    public synchronized RdpFileInputStream openInputStream() {
        // Each call opens a new stream, and that stream locks the remote file until it is closed.
        return new ClipboardFileInputStream(this);
    }

    /**
     * Null or empty names are returned unchanged, and so is a name ending in a backslash ("dir\"
     * stays "dir\"); "C:\x\y.doc" gives "y.doc".
     */
    private static String extractFileName(String originName) {
        if (!TextUtils.isEmpty(originName)) {
            int index = originName.lastIndexOf(0x5c);// backslash path separator
            if (index != -1 && index != originName.length() - 1) {
                return originName.substring(index + 1);
            }
        }
        return originName;
    }

    /**
     * A file whose clip data id is 0 or whose index is -1 never matches, even when the same values
     * are passed in.
     */
    public static boolean matchesClipDataAndIndex(ClipboardFile file, int clipDataId, int fileIndex) {
        if(file.getClipDataId() != 0 && file.getClipDataId() == clipDataId
            && file.getFileIndex() != -1 && file.getFileIndex() == fileIndex) {
            return true;
        }
        return false;
    }
}
