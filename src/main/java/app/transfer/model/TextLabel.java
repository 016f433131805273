/*
 * Serializable holder for one text string, set at construction and returned by getText.
 */
package app.transfer.model;

import java.io.Serializable;

public class TextLabel implements Serializable {
    private String text;

    public TextLabel(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
