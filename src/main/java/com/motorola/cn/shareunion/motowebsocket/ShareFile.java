/*
 * Describes one shared file by name, size in bytes, MIME type and path, and is serializable so it
 * can travel inside a ShareFiles offer.
 */
package com.motorola.cn.shareunion.motowebsocket;

import java.io.Serializable;

public class ShareFile implements Serializable {

    public String  name;
    public long    size;
    public String  mimeType;
    public String  path;

    public ShareFile() {
    }

    @Override
    public String toString() {
        // The size is printed under the label fileSize, and a null path prints as null.
        return "ShareFile{" +
                "name='" + name + '\'' +
                ", mimeType='" + mimeType + '\'' +
                ", path='" + (path == null ? null : path) + '\'' +
                ", fileSize=" + size +
                '}';
    }

    public ShareFile(String name, long size, String mimeType, String path) {
        this.name = name;
        this.size = size;
        this.mimeType = mimeType;
        this.path = path;
    }
}
