/*
 * Describes one share offer: its task id, display name, MIME type, sender, file count, total
 * bytes, thumbnail size, and its files as content Uris or ShareFile entries. WsMessageFormatClient
 * builds one from an incoming sendRequest. On the server side the offer is looked up by task id to
 * serve cover and download requests.
 */
package com.motorola.cn.shareunion.motowebsocket;

import android.net.Uri;

import java.io.Serializable;
import java.util.List;

public class ShareFiles implements Serializable {

    public String          taskId;
    public String          name;
    public String          mimeType;
    public String          senderName;
    /**
     * Sets the length of the progress array created for a download.
     */
    public int             fileCount;
    /**
     * The receiver compares this with its usable storage before accepting the offer.
     */
    public long            totalSize;
    // Left out of the JSON that carries an offer to the UI: fastjson would follow Uri.getCanonicalUri without end.
    public transient Uri[] uris;
    public List<ShareFile> files;
    public int             tbWidth;
    public int             tbHeight;

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    /**
     * The cache flag is not stored, and senderName is not set here; it must be set through
     * setSenderName.
     */
    public ShareFiles(boolean cache, String taskId,
            String name, String mimeType, int fileCount,
            long totalSize, int tbWidth, int tbHeight, Uri[] uris, List<ShareFile> files) {
        this.taskId = taskId;
        this.name = name;
        this.mimeType = mimeType;
        this.fileCount = fileCount;
        this.totalSize = totalSize;
        this.tbWidth = tbWidth;
        this.tbHeight = tbHeight;
        this.uris = uris;
        this.files = files;
    }

    @Override
    public String toString() {
        // The Uris are concatenated with no separator between them.
        String shareUris = "";
        if (uris != null) {
            for (int i = 0; i < uris.length; i++) {
                shareUris += uris[i];
            }
        }
        String shareFiles = "";
        if (files != null) {
            shareFiles = files.toString();
        }
        return "ShareFiles{" +
                ",taskId= " + taskId +
                ", totalSize=" + totalSize +
                ",fileCount= " + fileCount +
                ", name=" + name +
                ",mimeType=" + mimeType +
                ", uris=" + shareUris +
                ",tbWidth= " + tbWidth +
                ", tbHeight=" + tbHeight +
                ", senderName=" + senderName +
                ", files=" + shareFiles +
                '}';
    }

    public ShareFiles() {
    }
}
