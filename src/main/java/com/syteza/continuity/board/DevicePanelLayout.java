/*
 * Draws one or two stroked guide circles behind the children, sized from the measured width, and
 * runs a repeating loading animation in which five circle images fade in one after another in
 * either direction. displayLoadingAnim looks up the child views and builds a fresh AnimatorSet for
 * the chosen direction. It then shows that direction's row, hides the other, and calls playAnim.
 * playAnim starts the set and a Timer that, every 2 s, either restarts the set on the UI thread or
 * cancels it once shouldStop is true. noticeConnected only sets shouldStop. Detaching cancels the
 * timer, and reattaching resumes the loop if it was not stopped. BoardUtils.isSupportLDPP chooses
 * between one circle and two and decides whether the placeholder rows are hidden.
 */
package com.syteza.continuity.board;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.syteza.continuity.board.util.BoardUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 根布局
 */
public class DevicePanelLayout extends LinearLayout {
    private static final String TAG = "DevicePanelLayout";
    /**
     * Multiplied by the width to give the vertical gap between the two circle centres.
     */
    private static final float width2MarginCircles = 0.395f;
    /**
     * Multiplied by the width (plus bias) to give the first circle's centre Y when two circles are
     * drawn.
     */
    private static final float radioHeight = 1.763705f;
    /**
     * Used in place of radioHeight for the first centre Y when only one circle is drawn.
     */
    private static final float radioHeightRow = 1.843705f;
    /**
     * Multiplied by the width to give the radius of both circles.
     */
    private static final float width2RadiusRatio = 1.5624f;
    public static float width2RadiusCircle = 1.5f;
    private Paint paint;
    private float cx;
    private float cy1;
    private float cy2;
    private float radius;
    private int mWidth;
    /**
     * Added to both height ratios; initPaint sets it to 0.01 on non-tablet devices and leaves it
     * at 0 otherwise.
     */
    private float bias = 0f;
    private LinearLayout loadingLayoutLeft2Right;
    private ImageView lrCircle1;
    private ImageView lrCircle2;
    private ImageView lrCircle3;
    private ImageView lrCircle4;
    private ImageView lrCircle5;
    private LinearLayout loadingLayoutRight2Left;
    private ImageView rlCircle1;
    private ImageView rlCircle2;
    private ImageView rlCircle3;
    private ImageView rlCircle4;
    private ImageView rlCircle5;
    private AnimatorSet animatorSet;
    /**
     * When false, onDraw skips the circles; volatile so that a write from another thread is seen
     * by the UI thread.
     */
    public volatile boolean shouldDraw = true;

    public DevicePanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A LinearLayout normally skips onDraw; clearing this flag is what lets the circles below
        // be drawn.
        setWillNotDraw(false);
        // Starts in the stopped state, so attaching before any displayLoadingAnim call does not
        // start the loop (animatorSet is also still null then).
        shouldStop = true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        LinearLayout maskLayoutNearby = findViewById(R.id.fs_device_mask_layout_nearby);
        LinearLayout maskLayoutSameId = findViewById(R.id.fs_device_mask_layout_sameid);

        //设置两个遮罩层的纵坐标
        maskLayoutNearby.setY(100);
        maskLayoutSameId.setY(99);

        // Without LDPP only one circle is drawn, so both placeholder rows are removed from layout
        // with GONE rather than just hidden.
        if (!BoardUtils.isSupportLDPP) {
            findViewById(R.id.row_should_hide_connected_placeholder1).setVisibility(View.GONE);
            findViewById(R.id.row_should_hide_connected_placeholder2).setVisibility(View.GONE);
        }
        // Resumes the loop after a reattach only if it was left running: shouldStop is false,
        // onDetachedFromWindow cleared the timer, and a set was already built.
        if (!shouldStop && timer == null && animatorSet != null) {
            playAnim();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling ends the Timer's background thread, and nulling the field lets
        // onAttachedToWindow tell that the loop must be restarted.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The spec's size is stored rather than getMeasuredWidth(), and initPaint reads it for all
        // the geometry.
        mWidth = MeasureSpec.getSize(widthMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (shouldDraw) {
            // The geometry is computed only on the first draw, because paint doubles as the
            // "already set up" flag, so later width changes do not move the circles.
            initPaint();
            if (!BoardUtils.isSupportLDPP) {   //不支持ldpp时只画一个圆
                canvas.drawCircle(cx, cy1, radius, paint);
            } else {
                canvas.drawCircle(cx, cy1, radius, paint);
                canvas.drawCircle(cx, cy2, radius, paint);
            }
        }


    }

    protected void initPaint() {
        if (paint == null) {
            if (!BoardUtils.isTabletDevice(getContext())) {
                bias = 0.01f;                           //非平板设备增加偏移
            }
            paint = new Paint();
            paint.setColor(ContextCompat.getColor(getContext(), R.color.fs_panel_split_line));
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1);

            cx = mWidth * 0.5f;
            // For a width of 400 on a non-tablet: cy1 = (0.01 + 1.763705) × 400 ≈ 709.5, cy2 adds
            // 400 × 0.395 = 158 to give ≈ 867.5, and radius = 1.5624 × 400 ≈ 625.
            cy1 = (bias + radioHeight) * mWidth;
            cy2 = (bias + radioHeight) * mWidth + mWidth * width2MarginCircles;
            radius = mWidth * width2RadiusRatio;
            if (!BoardUtils.isSupportLDPP) {
                // Single-circle case: for the same width of 400 it gives (0.01 + 1.843705) × 400 ≈
                // 741.5.
                cy1 = (bias + radioHeightRow) * mWidth;
            }
        }
    }

    /**
     * Written on the UI thread and read by the Timer's thread, hence volatile.
     */
    private volatile boolean shouldStop;
    /**
     * The Timer driving the current loop; it is null after detach or before the first loop.
     */
    private Timer timer;

    /**
     * 通知已连接
     */
    public void noticeConnected() {

        // Only raises the flag; the animation stops at the next 2 s tick, not immediately.
        shouldStop = true;

    }

    /**
     * @param showLine1To2 是否显示从左到右样式
     * @param shouldStop   是否在下一次定时检查时停止动画
     */
    public void displayLoadingAnim(boolean showLine1To2, boolean shouldStop) {

        // A new animatorSet replaces the field on every call, while the view lookups are cached
        // after the first call.
        initComponent(showLine1To2);
        this.shouldStop = shouldStop;
        if (showLine1To2) {
            loadingLayoutLeft2Right.setVisibility(VISIBLE);
            loadingLayoutRight2Left.setVisibility(GONE);

        } else {
            loadingLayoutRight2Left.setVisibility(VISIBLE);
            loadingLayoutLeft2Right.setVisibility(GONE);

        }
        // The previous loop is cancelled before a new one starts, so two timers never restart sets
        // at the same time.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        playAnim();
    }

    private void playAnim() {
        // The timer and set are captured in locals, so a tick from an older loop acts only on its
        // own timer and set even after the fields are replaced.
        final Timer currentTimer = new Timer();
        final AnimatorSet currentSet = animatorSet;
        timer = currentTimer;
        // The first tick comes 2000 ms after scheduling and then every 2000 ms, which leaves room
        // for the 1300 ms sequence to finish before each restart.
        currentTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (shouldStop) {                       //当前加载的状态不需要动画
                    Log.d(TAG, "anim cancel");
                    // The task runs on the Timer's own thread, so start and cancel are handed to
                    // the UI thread with post.
                    post(() -> currentSet.cancel());
                    // Cancelling inside the task stops further ticks; the timer field still points
                    // to this Timer until detach or the next displayLoadingAnim.
                    currentTimer.cancel();
                } else {
                    Log.d(TAG, "anim start again");
                    post(() -> {
                        currentSet.start();
                    });
                }
            }
        }, 2000, 2000);
        // The first run starts immediately on the calling thread, and the timer only handles the
        // repeats.
        animatorSet.start();
        Log.d(TAG, "anim first start");
    }


    /**
     * 初始化动画需要的控件
     *
     * @param leftToRight 是从左到右还是从右到左,true表示从左到右
     */
    private void initComponent(boolean leftToRight) {
        // Each view is looked up once and cached in its field, so later calls skip findViewById.
        if (loadingLayoutLeft2Right == null) {
            loadingLayoutLeft2Right = findViewById(R.id.loading_layout_left_to_right);
        }
        if (lrCircle1 == null) {
            lrCircle1 = findViewById(R.id.loading_lr_circle1);
        }
        if (lrCircle2 == null) {
            lrCircle2 = findViewById(R.id.loading_lr_circle2);
        }
        if (lrCircle3 == null) {
            lrCircle3 = findViewById(R.id.loading_lr_circle3);
        }
        if (lrCircle4 == null) {
            lrCircle4 = findViewById(R.id.loading_lr_circle4);
        }
        if (lrCircle5 == null) {
            lrCircle5 = findViewById(R.id.loading_lr_circle5);
        }

        if (loadingLayoutRight2Left == null) {
            loadingLayoutRight2Left = findViewById(R.id.loading_layout_right_to_left);
        }
        if (rlCircle1 == null) {
            rlCircle1 = findViewById(R.id.loading_rl_circle1);
        }
        if (rlCircle2 == null) {
            rlCircle2 = findViewById(R.id.loading_rl_circle2);
        }
        if (rlCircle3 == null) {
            rlCircle3 = findViewById(R.id.loading_rl_circle3);
        }
        if (rlCircle4 == null) {
            rlCircle4 = findViewById(R.id.loading_rl_circle4);
        }
        if (rlCircle5 == null) {
            rlCircle5 = findViewById(R.id.loading_rl_circle5);
        }

        if (leftToRight) {
            // These five 1 ms alpha 0→0 animators reset every circle to transparent at the start
            // of each run, so replays start from blank.
            ObjectAnimator lrCircle1Null = ObjectAnimator.ofFloat(lrCircle1, "alpha", 0, 0);
            lrCircle1Null.setDuration(1);
            lrCircle1Null.setStartDelay(0);
            ObjectAnimator lrCircle2Null = ObjectAnimator.ofFloat(lrCircle2, "alpha", 0, 0);
            lrCircle2Null.setDuration(1);
            lrCircle2Null.setStartDelay(0);
            ObjectAnimator lrCircle3Null = ObjectAnimator.ofFloat(lrCircle3, "alpha", 0, 0);
            lrCircle3Null.setDuration(1);
            lrCircle3Null.setStartDelay(0);
            ObjectAnimator lrCircle4Null = ObjectAnimator.ofFloat(lrCircle4, "alpha", 0, 0);
            lrCircle4Null.setDuration(1);
            lrCircle4Null.setStartDelay(0);
            ObjectAnimator lrCircle5Null = ObjectAnimator.ofFloat(lrCircle5, "alpha", 0, 0);
            lrCircle5Null.setDuration(1);
            lrCircle5Null.setStartDelay(0);

            // Each circle fades 0→1 over 300 ms with a 250 ms stagger: circle 1 starts at 0 ms and
            // circle 5 at 1000 ms, so one run lasts 1300 ms.
            ObjectAnimator lrCircle1Show = ObjectAnimator.ofFloat(lrCircle1, "alpha", 0, 1);
            lrCircle1Show.setDuration(300);
            lrCircle1Show.setStartDelay(0);
            ObjectAnimator lrCircle2Show = ObjectAnimator.ofFloat(lrCircle2, "alpha", 0, 1);
            lrCircle2Show.setDuration(300);
            lrCircle2Show.setStartDelay(250);
            ObjectAnimator lrCircle3Show = ObjectAnimator.ofFloat(lrCircle3, "alpha", 0, 1);
            lrCircle3Show.setDuration(300);
            lrCircle3Show.setStartDelay(500);
            ObjectAnimator lrCircle4Show = ObjectAnimator.ofFloat(lrCircle4, "alpha", 0, 1);
            lrCircle4Show.setDuration(300);
            lrCircle4Show.setStartDelay(750);
            ObjectAnimator lrCircle5Show = ObjectAnimator.ofFloat(lrCircle5, "alpha", 0, 1);
            lrCircle5Show.setDuration(300);
            lrCircle5Show.setStartDelay(1000);

            animatorSet = new AnimatorSet();
            // playTogether starts all ten at once and each one waits out its own delay, so the
            // order in this call does not affect timing.
            animatorSet.playTogether(lrCircle1Null, lrCircle2Null, lrCircle3Null, lrCircle4Null, lrCircle5Null, lrCircle1Show, lrCircle2Show, lrCircle3Show, lrCircle4Show, lrCircle5Show);

        } else {                                    //右到左
            ObjectAnimator rlCircle1Null = ObjectAnimator.ofFloat(rlCircle1, "alpha", 0, 0);
            rlCircle1Null.setDuration(1);
            rlCircle1Null.setStartDelay(0);
            ObjectAnimator rlCircle2Null = ObjectAnimator.ofFloat(rlCircle2, "alpha", 0, 0);
            rlCircle2Null.setDuration(1);
            rlCircle2Null.setStartDelay(0);
            ObjectAnimator rlCircle3Null = ObjectAnimator.ofFloat(rlCircle3, "alpha", 0, 0);
            rlCircle3Null.setDuration(1);
            rlCircle3Null.setStartDelay(0);
            ObjectAnimator rlCircle4Null = ObjectAnimator.ofFloat(rlCircle4, "alpha", 0, 0);
            rlCircle4Null.setDuration(1);
            rlCircle4Null.setStartDelay(0);
            ObjectAnimator rlCircle5Null = ObjectAnimator.ofFloat(rlCircle5, "alpha", 0, 0);
            rlCircle5Null.setDuration(1);
            rlCircle5Null.setStartDelay(0);

            // Mirror of the other direction: circle 5 fades in first at 0 ms and circle 1 last at
            // 1000 ms.
            ObjectAnimator rlCircle5Show = ObjectAnimator.ofFloat(rlCircle5, "alpha", 0, 1);
            rlCircle5Show.setDuration(300);
            rlCircle5Show.setStartDelay(0);
            ObjectAnimator rlCircle4Show = ObjectAnimator.ofFloat(rlCircle4, "alpha", 0, 1);
            rlCircle4Show.setDuration(300);
            rlCircle4Show.setStartDelay(250);
            ObjectAnimator rlCircle3Show = ObjectAnimator.ofFloat(rlCircle3, "alpha", 0, 1);
            rlCircle3Show.setDuration(300);
            rlCircle3Show.setStartDelay(500);
            ObjectAnimator rlCircle2Show = ObjectAnimator.ofFloat(rlCircle2, "alpha", 0, 1);
            rlCircle2Show.setDuration(300);
            rlCircle2Show.setStartDelay(750);
            ObjectAnimator rlCircle1Show = ObjectAnimator.ofFloat(rlCircle1, "alpha", 0, 1);
            rlCircle1Show.setDuration(300);
            rlCircle1Show.setStartDelay(1000);

            animatorSet = new AnimatorSet();
            animatorSet.playTogether(rlCircle1Null, rlCircle2Null, rlCircle3Null, rlCircle4Null, rlCircle5Null, rlCircle5Show, rlCircle4Show, rlCircle3Show, rlCircle2Show, rlCircle1Show);
        }
    }

}
