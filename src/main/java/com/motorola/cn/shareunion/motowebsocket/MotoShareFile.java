/*
 * Represents one incoming file in the receive directory. The file on disk is created only when
 * getFileOutputStream is called. At that point createFile picks a free name under
 * DeviceInfo.getReceivePath(), adds a counter on collisions and refuses any path that resolves
 * outside that directory. exists, delete and getFileRealPath all act on the file created that way.
 */
package com.motorola.cn.shareunion.motowebsocket;

import android.telephony.mbms.FileInfo;

import fileunion.util.DeviceInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;

public class MotoShareFile implements Serializable {

    private FileInfo fileInfo;
    private String fileName;
    private File file;

    public MotoShareFile(ConnectService connectService, String fileName, String mimeType,
            String path) {
        // No file is created here; the file on disk and its name are settled later by
        // getFileOutputStream.
        this.fileName = fileName;
    }


    private File createFile() {
        // The name is appended to the receive path as it is, then checked with canonical paths. A
        // name containing .. or a link that leads outside the directory fails with
        // FileNotFoundException.
        file = new File(DeviceInfo.getReceivePath() + fileName);
        if (!isInsideReceivePath(file)) {
            throw sneakyThrow(new FileNotFoundException(file.getPath()));
        }
        File parent = file.getParentFile();
        if (!parent.exists()) {
            parent.mkdirs();
        }
        // The counter goes before the last dot: a.txt becomes a (1).txt, then a (2).txt; a.tar.gz
        // becomes a.tar (1).gz; readme becomes readme (1).
        int i = 0;
        while (file.exists()) {
            String newName;
            int index = fileName.lastIndexOf(".");
            ++i;
            if (index >= 0) {
                newName = DeviceInfo.getReceivePath() + fileName.substring(0, index) + " (" + i + ")"
                        + fileName.substring(index);
            } else {
                newName = DeviceInfo.getReceivePath() + fileName + " (" + i + ")";
            }
            file = new File(newName);
        }
        // Checked again because the numbered name is a different path.
        if (!isInsideReceivePath(file)) {
            throw sneakyThrow(new FileNotFoundException(file.getPath()));
        }
        // A createNewFile failure is only printed; the FileOutputStream opened by the caller then
        // either creates the file or throws.
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return file;
    }

    private static boolean isInsideReceivePath(File target) {
        try {
            String base = new File(DeviceInfo.getReceivePath()).getCanonicalPath();
            String path = target.getCanonicalPath();
            // Adding the separator stops a sibling such as recv2 from matching a base of recv, and
            // the base directory itself does not match. Any IOException from resolving canonical
            // paths counts as outside.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return path.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    public boolean delete() {
        // getFileOutputStream must have run first; before that, file is null.
        return file.delete();
    }

    /** False until getFileOutputStream has created the file. */
    public boolean exists() {
        return file != null && file.exists();
    }

    public FileInfo getFileInfo() {
        return fileInfo;
    }

    public OutputStream getFileOutputStream() {
        try {
            // Each call creates a new file, so a second call on the same object produces a
            // numbered copy instead of reopening the first. FileNotFoundException is rethrown
            // without being declared.
            return new FileOutputStream(createFile());
        } catch (FileNotFoundException e) {
            throw sneakyThrow(e);
        }
    }

    public String getFileRealPath() {
        // Same precondition as delete.
        return file.getPath();
    }

    /** The file is written under its final name already, so there is nothing to rename. */
    public boolean renameTo(String renameName) {
        return true;
    }

    // 抛出受检异常而不在方法签名中声明
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
