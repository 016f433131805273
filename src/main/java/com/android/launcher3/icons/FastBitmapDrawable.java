/*
 * Draws a bitmap stretched into the drawable's bounds and, when a badge has been set, draws that
 * badge on top in the bottom-right corner. Alpha and colour filter change only the Paint used for
 * the bitmap, so the badge keeps its own alpha and filter.
 */
package com.android.launcher3.icons;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Local replacement for the class of this name in AOSP's launcher icon library (not served on Maven).
 * Draws an icon bitmap, with an optional clone badge over its lower right quarter.
 */
public class FastBitmapDrawable extends Drawable {
    private final Bitmap bitmap;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private Drawable cloneBadge;

    public FastBitmapDrawable(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setCloneBadge(Drawable badge) {
        this.cloneBadge = badge;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, null, bounds, paint);
        }
        if (cloneBadge != null) {
            // The badge's side is half the bounds' width. For example, bounds 0,0,96,96 place it
            // at 48,48 to 96,96.
            int size = bounds.width() / 2;
            cloneBadge.setBounds(bounds.right - size, bounds.bottom - size, bounds.right, bounds.bottom);
            cloneBadge.draw(canvas);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        // With no bitmap this reports 0 rather than -1, so callers get an empty size instead of
        // "no intrinsic size".
        return bitmap == null ? 0 : bitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap == null ? 0 : bitmap.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Reported as translucent whatever the bitmap holds, so nothing behind the icon is assumed
        // to be hidden.
        return PixelFormat.TRANSLUCENT;
    }
}
