/*
 * Serializable holder of one int, fixed at construction and read through getValue.
 */
package util;

import java.io.Serializable;

public class IntValue implements Serializable {
    private int value;

    public IntValue(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
