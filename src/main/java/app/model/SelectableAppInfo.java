/*
 * Mutable holder for one app's icon, label, package name and a selection flag, with no constructor
 * arguments. It sorts by package name through compareTo, so a list of these puts the same package
 * next to itself whatever its label.
 */
package app.model;

import android.graphics.drawable.Drawable;

public class SelectableAppInfo implements Comparable<SelectableAppInfo> {
    private Drawable icon;
    private String label;
    private String packageName;
    /**
     * Starts false, and only setSelected changes it; it plays no part in compareTo.
     */
    private boolean selected;

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public Drawable getIcon() {
        return this.icon;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Orders by package name only, ignoring label, icon and selection; a null package name on
     * either side throws NullPointerException.
     */
    public int compareTo(SelectableAppInfo other) {
        return getPackageName().compareTo(other.getPackageName());
    }
}
