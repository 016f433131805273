/*
 * Serializable request filled step by step through setters with a URL, title, file name, level and
 * path; the strings start null and level starts at 0, and title and level have no getters here.
 */
package app.transfer.model;

import java.io.Serializable;

public class TransferRequest implements Serializable {
    private String url;
    private String title;
    private String fileName;
    private int level = 0;
    private String path;

    public void setLevel(int level) {
        this.level = level;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPath() {
        return path;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
