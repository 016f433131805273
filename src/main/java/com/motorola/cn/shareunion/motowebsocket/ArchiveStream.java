/*
 * Holds the archive type shared by the reader and the writer, along with the enum that maps each
 * type to the string used as its MIME label.
 */
package com.motorola.cn.shareunion.motowebsocket;

import java.io.Closeable;

public abstract class ArchiveStream implements Closeable {

    public ArchiveType type;

    public static enum ArchiveType {
        ZIP("zip"),
        TAR("application/x-tar");

        String mimeType;

        ArchiveType(String value) {
            mimeType = value;
        }

        @Override
        public String toString() {
            return mimeType;
        }
    }

    public ArchiveStream(ArchiveType type) {
        this.type = type;
    }

    /**
     * Only an exact match with "application/x-tar" yields TAR, and any other string, null
     * included, falls back to ZIP.
     */
    public static ArchiveType typeFromMime(String mime) {
        if (ArchiveType.TAR.toString().equals(mime)) {
            return ArchiveType.TAR;
        } else {
            return ArchiveType.ZIP;
        }
    }
}
