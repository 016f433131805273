/*
 * Serializable pair of an int code and a string label, both set by the constructor.
 */
package app.transfer.model;

import java.io.Serializable;

public class LabeledValue implements Serializable {
    private String label;
    private int code;

    public LabeledValue(int code, String label) {
        this.code = code;
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
