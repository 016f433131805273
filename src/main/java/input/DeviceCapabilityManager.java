package input;

import android.content.Context;
import android.content.res.Resources;
import android.view.WindowInsets;
import android.view.WindowManager;

/**
 * Top insets (status bar height) for the trackpad overlay on the main display and on the
 * CLI (cover) display.
 */
public class DeviceCapabilityManager {

    /** Status bar height of the main display, in pixels. */
    public static int getTopInset(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id != 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    /** Status bar inset of the display the context belongs to (the CLI display), in pixels. */
    public static int getCliTopInset(Context context) {
        WindowManager wm = context.getSystemService(WindowManager.class);
        if (wm == null) {
            return getTopInset(context);
        }
        return wm.getCurrentWindowMetrics().getWindowInsets()
                .getInsets(WindowInsets.Type.statusBars()).top;
    }
}
