package com.android.launcher3.icons;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Local replacement for the class of this name in AOSP's launcher icon library (not served on Maven).
 * A rendered app icon and its dominant colour.
 */
public class BitmapInfo {
    public final Bitmap icon;
    public final int color;

    public BitmapInfo(Bitmap icon, int color) {
        this.icon = icon;
        this.color = color;
    }

    public FastBitmapDrawable newIcon(Context context) {
        return new FastBitmapDrawable(icon);
    }
}
