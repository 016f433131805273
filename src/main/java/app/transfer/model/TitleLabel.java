/*
 * Serializable holder for one title string, set at construction and returned by getTitle.
 */
package app.transfer.model;

import java.io.Serializable;

public class TitleLabel implements Serializable {
    private String title;

    public TitleLabel(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
