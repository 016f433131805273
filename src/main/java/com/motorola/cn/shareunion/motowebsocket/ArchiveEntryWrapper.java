/*
 * Presents either a java.util.zip ZipEntry or a Commons Compress TarArchiveEntry through one
 * name-and-size view, and picks the accessor with an instanceof test on each call.
 */
package com.motorola.cn.shareunion.motowebsocket;

import java.io.Serializable;
import java.util.zip.ZipEntry;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;

public class ArchiveEntryWrapper implements Serializable {

    private Object entry;

    public ArchiveEntryWrapper(Object entry) {
        this.entry = entry;
    }

    /**
     * Anything that is not a ZipEntry is cast to TarArchiveEntry, so the wrapped object must be
     * one of those two types or the call throws ClassCastException.
     */
    public String getName() {
        if (entry instanceof ZipEntry) {
            return ((ZipEntry) entry).getName();
        } else {
            return ((TarArchiveEntry) entry).getName();
        }
    }

    public long getSize() {
        if (entry instanceof ZipEntry) {
            return ((ZipEntry) entry).getSize();
        } else {
            return ((TarArchiveEntry) entry).getSize();
        }
    }
}
