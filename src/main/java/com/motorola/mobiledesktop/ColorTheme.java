/*
 * Two fixed color themes, each carrying a lowercase name string returned by getColorName.
 */
package com.motorola.mobiledesktop;

public enum ColorTheme {
    BLACK("black"),
    WHITE("white");

    private final String colorName;

    ColorTheme(String colorName) {
        this.colorName = colorName;
    }

    public String getColorName() {
        return colorName;
    }
}
