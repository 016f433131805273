package com.android.launcher3.icons;

import android.content.ComponentName;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;

/**
 * Local replacement for the class of this name in AOSP's launcher icon library (not served on Maven).
 * An app icon together with the component it belongs to.
 */
public class ComponentDrawable extends DrawableWrapper {
    private final ComponentName componentName;

    public ComponentDrawable(Drawable drawable, ComponentName componentName) {
        super(drawable);
        this.componentName = componentName;
    }

    public ComponentName getComponentName() {
        return componentName;
    }

    @Override
    public int getIntrinsicWidth() {
        Drawable d = getDrawable();
        return d == null ? -1 : d.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        Drawable d = getDrawable();
        return d == null ? -1 : d.getIntrinsicHeight();
    }
}
