package com.android.launcher3.icons;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Process;
import android.os.UserHandle;

/**
 * Local replacement for the class of this name in AOSP's launcher icon library (not served on Maven).
 * Renders app icons at the launcher's icon size, with the work-profile badge for other users.
 */
public class IconFactory implements AutoCloseable {
    private final Context context;
    private final int iconBitmapSize;
    private Canvas canvas = new Canvas();

    private IconFactory(Context context, int iconBitmapSize) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.iconBitmapSize = iconBitmapSize;
    }

    public static IconFactory obtain(Context context) {
        ActivityManager am = context.getSystemService(ActivityManager.class);
        int size = am != null ? am.getLauncherLargeIconSize() : 0;
        if (size <= 0) {
            size = Math.round(48 * context.getResources().getDisplayMetrics().density);
        }
        return new IconFactory(context, size);
    }

    /**
     * Draws {@code icon} into a square bitmap. Icons of apps targeting before Android O that are
     * not square keep their aspect ratio and are centred. A user other than this process's own
     * gets the system's badge for that user.
     */
    public BitmapInfo createBadgedIconBitmap(Drawable icon, UserHandle user, int iconAppTargetSdk,
                                             boolean isInstantApp) {
        Bitmap bitmap = Bitmap.createBitmap(iconBitmapSize, iconBitmapSize, Bitmap.Config.ARGB_8888);
        if (icon != null) {
            int w = icon.getIntrinsicWidth();
            int h = icon.getIntrinsicHeight();
            int left = 0, top = 0, right = iconBitmapSize, bottom = iconBitmapSize;
            if (iconAppTargetSdk < Build.VERSION_CODES.O && w > 0 && h > 0 && w != h) {
                if (w > h) {
                    int scaled = iconBitmapSize * h / w;
                    top = (iconBitmapSize - scaled) / 2;
                    bottom = top + scaled;
                } else {
                    int scaled = iconBitmapSize * w / h;
                    left = (iconBitmapSize - scaled) / 2;
                    right = left + scaled;
                }
            }
            canvas.setBitmap(bitmap);
            icon.setBounds(left, top, right, bottom);
            icon.draw(canvas);
            canvas.setBitmap(null);
        }
        if (user != null && !Process.myUserHandle().equals(user)) {
            Drawable badged = context.getPackageManager().getUserBadgedIcon(
                    new BitmapDrawable(context.getResources(), bitmap), user);
            if (badged instanceof BitmapDrawable && ((BitmapDrawable) badged).getBitmap() != null) {
                bitmap = ((BitmapDrawable) badged).getBitmap();
            } else if (badged != null) {
                Bitmap out = Bitmap.createBitmap(iconBitmapSize, iconBitmapSize, Bitmap.Config.ARGB_8888);
                canvas.setBitmap(out);
                badged.setBounds(0, 0, iconBitmapSize, iconBitmapSize);
                badged.draw(canvas);
                canvas.setBitmap(null);
                bitmap = out;
            }
        }
        return new BitmapInfo(bitmap, dominantColor(bitmap));
    }

    /** Average colour of the opaque pixels, sampled on a coarse grid. */
    private static int dominantColor(Bitmap bitmap) {
        long r = 0, g = 0, b = 0, n = 0;
        int step = Math.max(1, bitmap.getWidth() / 16);
        for (int y = 0; y < bitmap.getHeight(); y += step) {
            for (int x = 0; x < bitmap.getWidth(); x += step) {
                int c = bitmap.getPixel(x, y);
                if ((c >>> 24) > 0x80) {
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
            }
        }
        return n == 0 ? 0 : 0xff000000 | (int) (r / n) << 16 | (int) (g / n) << 8 | (int) (b / n);
    }

    @Override
    public void close() {
        canvas = new Canvas();
    }
}
