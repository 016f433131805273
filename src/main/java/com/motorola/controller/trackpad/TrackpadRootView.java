/*
 * Container for the trackpad panel: it is visible only in mode 0 and shows an auto-rotation lock
 * tip that hides itself 5 seconds after each update. Clicking the tip is forwarded to
 * TrackpadController, and child views are wired in onFinishInflate.
 */
package com.motorola.controller.trackpad;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.motorola.readyfor.plugin.appstreaming.R;

public class TrackpadRootView extends ConstraintLayout implements View.OnClickListener, ITrackpadView {

    private TextView autoLockView;

    public TrackpadRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The lock state currently drawn on the tip; text and icon are redrawn only when it changes or
     * when a refresh is forced.
     */
    private boolean autoLocked;

    private void initViews() {
        autoLockView = findViewById(R.id.auto_lock);
        if (null != autoLockView) {
            autoLockView.setOnClickListener(this);
        }
        // The arrow under the panel line is a triangle drawable sized from dimens and drawn in the
        // panel line color.
        ShapeDrawable triangleShape = new ShapeDrawable(
                TriangleShape.createTriangle(getResources().getDimensionPixelSize(R.dimen.trackpad_tip_arrow_width),
                        getResources().getDimensionPixelSize(R.dimen.trackpad_tip_arrow_height), 0));
        triangleShape.getPaint().setColor(getResources().getColor(R.color.trackpad_panel_line_color));
        findViewById(R.id.line_arrow).setBackground(triangleShape);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.auto_lock) {
            toggleAutoLock();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels a pending hide so it cannot run after the view leaves the window.
        removeCallbacks(hideTipRunnable);

    }

    @Override
    protected void onFinishInflate() {
        // Children exist only once inflation has finished, so lookups happen here rather than in
        // the constructor.
        super.onFinishInflate();
        initViews();
    }

    @Override
    public void onHelpClick() {
        this.setVisibility(GONE);
    }

    @Override
    public void onModeClick() {
        this.setVisibility(GONE);
    }

    @Override
    public void onShowCurrentMode(int mode) {
        // Only mode 0 shows the panel; leaving it also cancels any pending tip hide.
        boolean shown = mode == 0;
        this.setVisibility(shown ? VISIBLE : GONE);
        if (!shown) {
            removeCallbacks(hideTipRunnable);
        }
    }

    private void toggleAutoLock() {
        TrackpadController.getInstance(mContext).notifyAutoLockedClicked();
    }

    /**
     * Each call cancels the previous timer, so a visible tip stays for 5000 ms after the latest
     * call. Example: calls at 0 s and 3 s hide the tip at 8 s.
     */
    public void updateAutoLockTip(boolean visible, boolean locked, int orientation, boolean force) {
        autoLockView.setVisibility(visible ? VISIBLE : GONE);
        removeCallbacks(hideTipRunnable);
        if (visible) {
            if (locked != autoLocked || force) {
                autoLocked = locked;
                autoLockView.setText(getResources().getString(locked ? R.string.auto_rotation_lock : R.string.auto_rotation_unlock));
                autoLockView.setCompoundDrawablesWithIntrinsicBounds(locked
                                ? getResources().getDrawable(R.drawable.trackpad_auto_lock)
                                : getResources().getDrawable(R.drawable.trackpad_auto_lock_open),
                        null, null, null);
            }
            // A locked tip is reset to no rotation.
            if (locked) {
                autoLockView.setRotation(0f);
            }
            autoLockView.postDelayed(hideTipRunnable, 5000);
        }
    }

    final Runnable hideTipRunnable = new Runnable() {
        @Override
        public void run() {
            autoLockView.setVisibility(GONE);
        }
    };
}
