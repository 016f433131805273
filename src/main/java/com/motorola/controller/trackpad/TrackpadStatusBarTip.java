/*
 * Tooltip pointing at an anchor view. showAt sets the mode tip text and posts a task that reads
 * the anchor's screen position and places the arrow at the anchor's horizontal centre. That task
 * then shows the tip and schedules it to hide after five seconds. The close button, a mode click
 * and detaching from the window all hide the tip and drop pending callbacks; mTipAnchor and
 * mTipRunnable are the two queued tasks these methods share.
 */
package com.motorola.controller.trackpad;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.motorola.readyfor.plugin.appstreaming.R;

public class TrackpadStatusBarTip extends LinearLayout implements View.OnClickListener, ITrackpadView {
    private View mArrow;
    private View mAnchor;
    private TextView mTip;

    public TrackpadStatusBarTip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.close) {
            hideTip();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        hideTip();
        // Also drops a pending positioning task so it cannot show the tip after the view has left
        // the window.
        removeCallbacks(mTipAnchor);
    }

    private void hideTip() {
        setVisibility(GONE);
        removeCallbacks(mTipRunnable);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mArrow = findViewById(R.id.arrow);
        mTip = findViewById(R.id.tip);
        findViewById(R.id.close).setOnClickListener(this);
    }

    @Override
    public void onModeClick() {
        hideTip();
        removeCallbacks(mTipAnchor);
    }

    /**
     * Show tips, benchmark on anchorView.
     *
     * @param anchorView The view to show tips.
     */
    public void showAt(View anchorView) {
        if (anchorView == null) {
            return;
        }
        mAnchor = anchorView;
        Resources rm = this.getResources();
        String tip = rm.getString(R.string.trackpad_mode_tip);
        mTip.setText(tip);
        // Removing first keeps only one positioning task queued when showAt is called repeatedly;
        // posting defers the anchor measurement to a later pass of the message queue.
        removeCallbacks(mTipAnchor);
        post(mTipAnchor);
    }

    private final Runnable mTipRunnable = new Runnable() {
        @Override
        public void run() {
            hideTip();
        }
    };

    private final Runnable mTipAnchor = new Runnable() {
        @Override
        public void run() {
            if (mAnchor == null) {
                return;
            }
            int[] pos = new int[2];
            mAnchor.getLocationOnScreen(pos);
            final int anchorW = mAnchor.getMeasuredWidth();
            final int w = getResources().getDisplayMetrics().widthPixels;
            final LayoutParams lp = (LayoutParams) mArrow.getLayoutParams();
            if (getLayoutDirection() == View.LAYOUT_DIRECTION_LTR) {
                lp.gravity = Gravity.RIGHT;
                // In LTR the arrow is placed from the right edge: screen 1080, anchor at x = 900
                // with width 100, margin end 16 and arrow width 20 give 1080 - 900 - 50 - 16 - 10
                // = 104.
                lp.rightMargin = w - pos[0] - anchorW / 2
                        - getResources().getDimensionPixelSize(R.dimen.trackpad_tip_margin_end)
                        - getResources().getDimensionPixelSize(R.dimen.trackpad_tip_arrow_width) / 2;
            } else {
                // In RTL the arrow is placed from the left edge with the same offsets: 900 + 50 -
                // 16 - 10 = 924.
                lp.gravity = Gravity.LEFT;
                lp.leftMargin = pos[0] + anchorW / 2
                        - getResources().getDimensionPixelSize(R.dimen.trackpad_tip_margin_end)
                        - getResources().getDimensionPixelSize(R.dimen.trackpad_tip_arrow_width) / 2;
            }
            mArrow.setLayoutParams(lp);
            setVisibility(VISIBLE);
            removeCallbacks(mTipRunnable);
            // Any earlier hide timer is cancelled first, so the tip stays for a full 5000 ms from
            // the latest show.
            postDelayed(mTipRunnable, 5000);
        }
    };
}
