/*
 * Converts dp to whole pixels using the display density. For example, 8 dp at density 2.75 gives
 * 22.
 */
package com.lenovo.freedrop.utils;

import android.content.Context;

public class DimenUtil {
    /** Density-independent pixels to pixels, rounded. */
    public static int dp2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
