/*
 * Holds a progress value and its maximum, both read from notification extras by SimpleData.
 */
package com.motorola.mobiledesktop.notification;

public class ProgressData {
    public int current;
    public int max;

    @Override
    public String toString() {
        return "{current:" + this.current + ",max:" + this.max + "}";
    }
}
