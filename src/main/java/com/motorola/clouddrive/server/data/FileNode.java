/*
 * Carries one file's metadata (name, directory flag, size, times in milliseconds, attributes)
 * together with request fields such as offset, length, new name and replace flag that Gson fills
 * from packet JSON in SocketPacket. The File constructor copies the name and then the metadata
 * through updateToFileIgnoreName, which can also refresh an existing node while keeping its name.
 */
package com.motorola.clouddrive.server.data;

import android.os.Build;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributeView;

public class FileNode {
    private int attributes;
    private long creation;
    private String fileName;
    private boolean isDirectory;
    private long lastaccess;
    private long lastwrite;
    private long length;
    private long maxPreReadLen;
    private String newFileName;
    private long offset;
    private boolean replaceIfExisting;
    private long size;

    public FileNode() {
    }

    public FileNode(File file) {
        this.fileName = file.getName();
        updateToFileIgnoreName(file);
    }

    public int getAttributes() {
        return this.attributes;
    }

    public long getCreation() {
        return this.creation;
    }

    public String getFileName() {
        return this.fileName;
    }

    public long getLastAccess() {
        return this.lastaccess;
    }

    public long getLastWrite() {
        return this.lastwrite;
    }

    public long getLength() {
        return this.length;
    }

    public long getMaxPreReadLen() {
        return this.maxPreReadLen;
    }

    public String getNewFileName() {
        return this.newFileName;
    }

    public long getOffset() {
        return this.offset;
    }

    public long getSize() {
        return this.size;
    }

    public boolean isIsDirectory() {
        return this.isDirectory;
    }

    public boolean isReplaceIfExisting() {
        return this.replaceIfExisting;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setIsDirectory(boolean isDirectory) {
        this.isDirectory = isDirectory;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public void setReplaceIfExisting(boolean replaceIfExisting) {
        this.replaceIfExisting = replaceIfExisting;
    }

    /**
     * Creation and access times are read only on API 26 and later; below that, or on IOException,
     * they keep their previous values, which are 0 for a fresh node.
     */
    public void updateToFileIgnoreName(File file) {
        this.lastwrite = file.lastModified();
        if (Build.VERSION.SDK_INT >= 26) {
            BasicFileAttributeView basicfile = Files.getFileAttributeView(Paths.get(file.getPath()), BasicFileAttributeView.class);
            try {
                this.creation = basicfile.readAttributes().creationTime().toMillis();
                // Each readAttributes call reads the file again, so a failure here can leave
                // creation updated but lastaccess not.
                this.lastaccess = basicfile.readAttributes().lastAccessTime().toMillis();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        this.isDirectory = file.isDirectory();
        // File.length returns 0 for a missing file and an unspecified value for a directory.
        this.size = file.length();
        this.attributes = 0;
    }
}
