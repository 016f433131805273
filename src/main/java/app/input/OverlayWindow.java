/*
 * Wraps one view and a WindowManager, and uses an attached flag to track whether the view is
 * currently added. Add, remove and layout updates are forwarded only in the matching state, so
 * repeated calls do nothing.
 */
package app.input;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

public class OverlayWindow {
    private final WindowManager windowManager;
    private final View view;

    /**
     * The flag tracks only calls made through this wrapper; removing the view directly through the
     * WindowManager leaves it true.
     */
    private boolean attached;

    public OverlayWindow(WindowManager windowManager, View view) {
        this.windowManager = windowManager;
        this.view = view;
    }

    public View getView() {
        return view;
    }

    public boolean isAttached() {
        return attached;
    }

    public void removeView() {
        if (attached) {
            windowManager.removeView(view);
            attached = false;
        }
    }

    public void removeViewImmediate() {
        if (attached) {
            // Uses the same guard as removeView, but the removal completes before this call
            // returns.
            windowManager.removeViewImmediate(view);
            attached = false;
        }
    }

    public void addView(ViewGroup.LayoutParams lp) {
        if (!attached) {
            windowManager.addView(view, lp);
            attached = true;
        }
    }

    public void updateLayout(ViewGroup.LayoutParams lp) {
        if (attached) {
            windowManager.updateViewLayout(view, lp);
        }
    }
}
