/*
 * Merges two lists into a fresh ArrayList and turns a Drawable into a Bitmap. A BitmapDrawable's
 * own bitmap is reused when it has one; any other drawable is painted onto a new canvas.
 */
package runtime;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Small list and drawable helpers.
 */
public class CollectionUtils {

    /** Both lists in one, first then second; a null list counts as empty. */
    public static <T> List<T> combine(List<? extends T> first, List<? extends T> second) {
        // A new list every time, so the result can be changed without touching either input; two
        // null lists give an empty list.
        List<T> result = new ArrayList<>();
        if (first != null) {
            result.addAll(first);
        }
        if (second != null) {
            result.addAll(second);
        }
        return result;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // A drawable with no intrinsic size, such as a plain color, reports -1. Clamping to 1
        // keeps createBitmap from getting a zero or negative size and gives a 1x1 bitmap.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The drawable paints into its bounds, so they are set to the whole bitmap first; this
        // leaves the drawable's bounds changed for any other user of it.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
