/*
 * Runs a three-step onboarding panel that is meant to float above other apps as an overlay window.
 * The constructor builds the window layout params, and onFinishInflate fills in their size and
 * position, binds the child views and installs the click and swipe handling. A caller adds the
 * view to a window manager with those params. The Next button and horizontal swipes move a shared
 * step counter, and nextStepControl redraws the tip text, dot indicators and running animation for
 * that step. Closing, skipping, swiping down or moving past the last step only notify the
 * registered listener, which does the actual removal.
 */
package com.syteza.continuity.board;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimatedImageDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.syteza.continuity.board.util.BoardUtils;

public class UserGuideView extends LinearLayout implements View.OnClickListener {
    public static final String TAG = "UserGuideView";
    /**
     * Created in the constructor, with gravity, width and height filled in later by
     * setPanelGravity during onFinishInflate; getWindowParams hands out this same object.
     */
    private WindowManager.LayoutParams mWindowParams;
    /**
     * Stays null until getWindowManager is first called, then caches that result.
     */
    private WindowManager mWindowManager;
    private ImageView mImvSpot1;
    private ImageView mImvSpot2;
    private ImageView mImvSpot3;
    private TextView mTvClosePanel;
    private TextView mBtnSkip;
    private TextView mBtnNext;
    private TextView mTvTipsDesc;
    private TextView mTvTipsDetails;
    private LinearLayout skipLayout;
    private ImageView guideAnim1;
    private ImageView guideAnim2;
    private ImageView guideAnim3;
    /**
     * Holds the current step index, 0 to 2; nextStepControl treats any other value as past the end
     * and closes. It starts at step one, which matches onFinishInflate starting only the first
     * animation.
     */
    private int steps = STEP_ONE;
    private static final int STEP_ONE = 0;
    private static final int STEP_TWO = 1;
    private static final int STEP_THREE = 2;
    private static final int TOTAL_STEPS = 3;
    /**
     * While this is null, every close and skip request is silently dropped.
     */
    private IGuideViewListener mGuideViewListener = null;

    /**
     * The listener for mUserGuideView controls.
     */
    public interface IGuideViewListener {
        /**
         * skip is true for the Skip button and for advancing past the last step, and false for the
         * close icon and the swipe-down gesture.
         */
        void onRemoveViewClicked(boolean skip);
    }

    public void registerListener(IGuideViewListener guideViewListener) {
        mGuideViewListener = guideViewListener;
    }

    public void unRegisterListener() {
        mGuideViewListener = null;
    }

    public UserGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Must run before inflation finishes, because onFinishInflate calls setPanelGravity, which
        // writes into mWindowParams.
        initWindow();
    }

    private void initWindow() {
        mWindowParams = new WindowManager.LayoutParams();
        // FLAG_NOT_FOCUSABLE keeps key input with the windows behind the panel, and
        // FLAG_NOT_TOUCH_MODAL lets touches outside the panel reach them.
        mWindowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        mWindowParams.format = PixelFormat.RGBA_8888;
        mWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_FULLSCREEN;
    }

    @Override
    public void onClick(View v) {
        // Only the close, skip and next views are given this listener in onFinishInflate, so the
        // final branch only logs.
        int id = v.getId();
        if (id == R.id.iv_close_guide_view) {
            closeGuideVew(false);
        } else if (id == R.id.btn_skip) {
            closeGuideVew(true);
        } else if (id == R.id.btn_next) {
            nextStepControl(true);
        } else {
            Log.d(TAG, "do not click on an active button...");
        }
    }

    /**
     * Only reports the request; removing the view from its window is left to the listener.
     */
    private void closeGuideVew(boolean isSkip) {
        if (mGuideViewListener != null) {
            mGuideViewListener.onRemoveViewClicked(isSkip);
        }
    }

    private void nextStepControl(boolean isForward) {
        if (isForward) {
            // The step moves by 1 when isTabletDevice() is true and by 2 otherwise, so a phone
            // goes 0, then 2, then 4. For example, Next on a phone at step 0 shows step three, and
            // Next again gives 4, which falls into default and closes with skip set to true.
            steps += isTabletDevice() ? 1 : 2;
        } else {
            // To go back
            steps -= isTabletDevice() ? 1 : 2;
        }

        // Each case sets every text, dot, visibility and animation state, so the result does not
        // depend on the step it came from; this is what lets the backward move reuse the same
        // code.
        switch (steps) {
            case STEP_ONE:
                mTvTipsDesc.setText(R.string.guide_tips_part1_desc);
                mTvTipsDetails.setText(R.string.guide_tips_part1_details);
                mImvSpot1.setBackgroundResource(R.drawable.spot_blue);
                mImvSpot2.setBackgroundResource(R.drawable.spot_grey);
                mImvSpot3.setBackgroundResource(R.drawable.spot_grey);
                guideAnim1.setVisibility(VISIBLE);
                guideAnim2.setVisibility(GONE);
                guideAnim3.setVisibility(GONE);
                skipLayout.setVisibility(VISIBLE);
                ((AnimatedImageDrawable) guideAnim1.getDrawable()).start();
                ((AnimatedImageDrawable) guideAnim2.getDrawable()).stop();
                ((AnimatedImageDrawable) guideAnim3.getDrawable()).stop();
                mBtnNext.setText(R.string.guide_control_text_next);
                break;
            case STEP_TWO:
                mTvTipsDesc.setText(R.string.guide_tips_part2_desc);
                mTvTipsDetails.setText(R.string.guide_tips_part2_details_new);
                mImvSpot1.setBackgroundResource(R.drawable.spot_grey);
                mImvSpot2.setBackgroundResource(R.drawable.spot_blue);
                mImvSpot3.setBackgroundResource(R.drawable.spot_grey);
                guideAnim1.setVisibility(GONE);
                guideAnim2.setVisibility(VISIBLE);
                guideAnim3.setVisibility(GONE);
                skipLayout.setVisibility(VISIBLE);
                ((AnimatedImageDrawable) guideAnim1.getDrawable()).stop();
                ((AnimatedImageDrawable) guideAnim2.getDrawable()).start();
                ((AnimatedImageDrawable) guideAnim3.getDrawable()).stop();
                mBtnNext.setText(R.string.guide_control_text_next);
                break;
            case STEP_THREE:
                mTvTipsDesc.setText(R.string.guide_tips_part3_desc);
                mTvTipsDetails.setText(R.string.guide_tips_part3_details_new);
                mImvSpot1.setBackgroundResource(R.drawable.spot_grey);
                mImvSpot2.setBackgroundResource(R.drawable.spot_grey);
                mImvSpot3.setBackgroundResource(R.drawable.spot_blue);
                guideAnim1.setVisibility(GONE);
                guideAnim2.setVisibility(GONE);
                guideAnim3.setVisibility(VISIBLE);
                // On the last step the skip area is hidden and Next shows its final label, because
                // the only way forward from here is closing.
                skipLayout.setVisibility(GONE);
                ((AnimatedImageDrawable) guideAnim1.getDrawable()).stop();
                ((AnimatedImageDrawable) guideAnim2.getDrawable()).stop();
                ((AnimatedImageDrawable) guideAnim3.getDrawable()).start();
                mBtnNext.setText(R.string.guide_control_text_next_final);
                break;
            // Reached for any value outside 0 to 2, for example 3 on a tablet or 4 on a phone
            // after Next on the last step.
            default:
                // Past the last step: close the guide.
                closeGuideVew(true);
                break;
        }
    }

    private boolean isTabletDevice() {
        return BoardUtils.isTabletDevice(getContext());
    }

    /**
     * Returns the shared instance rather than a copy, so a caller's changes affect this view's
     * window params.
     */
    public WindowManager.LayoutParams getWindowParams() {
        return this.mWindowParams;
    }

    /**
     * Only the first context passed is used; once the manager is cached, later arguments are
     * ignored.
     */
    public WindowManager getWindowManager(Context context) {
        if (mWindowManager == null) {
            mWindowManager = (WindowManager) context.getSystemService(
                    Context.WINDOW_SERVICE);
        }

        return mWindowManager;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Offsets the view 2 pixels down inside its parent.
        setY(2.0f);
        setPanelGravity(getResources().getConfiguration());
        mTvClosePanel = findViewById(R.id.iv_close_guide_view);
        mBtnSkip = findViewById(R.id.btn_skip);
        mBtnNext = findViewById(R.id.btn_next);
        mTvTipsDesc = findViewById(R.id.tips_desc);
        mTvTipsDetails = findViewById(R.id.tips_details);

        mImvSpot1 = findViewById(R.id.spot_01);
        mImvSpot2 = findViewById(R.id.spot_02);
        mImvSpot3 = findViewById(R.id.spot_03);

        mTvClosePanel.setOnClickListener(this);
        mBtnSkip.setOnClickListener(this);
        mBtnNext.setOnClickListener(this);
        skipLayout = findViewById(R.id.skip_area);
        guideAnim1 = findViewById(R.id.guide_anim_1);
        guideAnim2 = findViewById(R.id.guide_anim_2);
        guideAnim3 = findViewById(R.id.guide_anim_3);

        // On non-tablets the middle step is skipped (see nextStepControl), so its dot is hidden
        // and steps one and three get phone-specific animations.
        if (!isTabletDevice()) {
            mImvSpot2.setVisibility(GONE);
            guideAnim1.setImageDrawable(
                    ContextCompat.getDrawable(getContext(), R.drawable.guide_1_phone));
            guideAnim3.setImageDrawable(
                    ContextCompat.getDrawable(getContext(), R.drawable.guide_3_phone));
        }

        ((AnimatedImageDrawable) guideAnim1.getDrawable()).start();

        // Swipe gestures: down to close the guide, left/right to switch steps.
        setOnTouchListener(new OnTouchListener() {
            // Start and latest positions of the current gesture, shared across calls of this
            // listener and reset on every ACTION_DOWN.
            float mPosY = 0, mCurPosY = 0, mPosX = 0, mCurPosX = 0;
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                //Manually handle down swipe to close & step swipes (left for next, right for previous).
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mPosY = ev.getY();
                        mPosX = ev.getX();
                        mCurPosY = mPosY;
                        mCurPosX = mPosX;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        mCurPosY = ev.getY();
                        mCurPosX = ev.getX();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Swipe down is checked first, so a diagonal swipe that travels more than
                        // a quarter of the height closes even if it also moved sideways; at a
                        // height of 400 px it needs more than 100 px. Horizontal swipes need more
                        // than a fifth of the width, e.g. over 100 px at a width of 500. A
                        // leftward swipe advances only below the last step and a rightward one
                        // goes back only above the first, so swiping can never close the guide.
                        if ((mCurPosY - mPosY) > (getHeight() / 4.0)) {
                            closeGuideVew(false);
                            return true;
                        } else if (steps < STEP_THREE && (mPosX - mCurPosX) > (getWidth() / 5.0)) {
                            // Slide to the next
                            nextStepControl(true);
                            return true;
                        } else if (steps > STEP_ONE && (mCurPosX - mPosX) > (getWidth() / 5.0)) {
                            // Slide to the previous
                            nextStepControl(false);
                            return true;
                        }
                        break;
                    default:
                        break;
                }

                // Down, move and unrecognised gestures are not consumed here and go on to the
                // view's own touch handling.
                return false;
            }
        });
    }

    /**
     * Only edits mWindowParams, so it must run before the view is added with them. Tablets anchor
     * the panel bottom-right and other devices bottom-centre. Both start from the panel dimensions
     * and switch to the full dimensions when BoardUtils.isSupportLDPP is false.
     */
    private void setPanelGravity(Configuration newConfig) {
        if (isTabletDevice()) {
            mWindowParams.gravity = Gravity.END | Gravity.BOTTOM;
            mWindowParams.width = getResources().getDimensionPixelOffset(
                    R.dimen.fs_panel_width_size);
            mWindowParams.height = getResources().getDimensionPixelOffset(
                    R.dimen.fs_panel_height_size);
            if (!BoardUtils.isSupportLDPP) {
                mWindowParams.width = getResources().getDimensionPixelOffset(
                        R.dimen.fs_panel_full_width);
                mWindowParams.height = getResources().getDimensionPixelOffset(
                        R.dimen.fs_panel_full_height);
            }
        } else {
            mWindowParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            mWindowParams.width = getResources().getDimensionPixelOffset(
                    R.dimen.fs_panel_width_size);
            mWindowParams.height = getResources().getDimensionPixelOffset(
                    R.dimen.fs_panel_height_size);
            if (!BoardUtils.isSupportLDPP) {
                mWindowParams.width = getResources().getDimensionPixelOffset(
                        R.dimen.fs_panel_full_width);
                mWindowParams.height = getResources().getDimensionPixelOffset(
                        R.dimen.fs_panel_full_height);
            }
        }
    }
}
