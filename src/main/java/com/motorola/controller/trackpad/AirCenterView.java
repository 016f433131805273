/*
 * Implements a draggable center button that follows the finger within a square limit and reports
 * drags, plain moves and taps through the callback inherited from AirCustomView. It replaces the
 * base touch handling, so the base long-press runnable is never posted here. Instead,
 * longPressTask and a time check in ACTION_MOVE both set the shared longPressed flag. A drag
 * starts only once the finger has passed the slop and the long-press timeout has elapsed. Every
 * gesture ends in resetState, which snaps the view back to zero translation.
 */
package com.motorola.controller.trackpad;

import android.content.Context;
import android.content.res.Resources;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.motorola.readyfor.plugin.appstreaming.R;

public class AirCenterView extends AirCustomView {

  private float downX;
  private float downY;
  private float lastX;
  private float lastY;
  private long pressTime;
  private boolean dragging = false;
  private boolean moved = false;
  private float maxTranslation;
  private View movingView;
  private int touchSlop;

  /**
   * Fires after the long-press timeout from ACTION_DOWN. If the finger has already moved past the
   * slop, it starts the drag at once; otherwise the next ACTION_MOVE starts it, because
   * longPressed is now set.
   */
  private final Runnable longPressTask = new Runnable() {
    @Override
    public void run() {
      longPressed = true;
      setPressed(false);
      removeCallbacks(longPressTask);
      if (!dragging && moved) {
        dragging = true;
        // 1: drag started
        notifyTouchAction(movingView, 1);
      }
    }
  };

  public AirCenterView(Context context) {
    super(context);
  }

  public AirCenterView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    removeCallbacks(longPressTask);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    movingView = this;
    Resources res = getResources();
    ViewConfiguration vc = ViewConfiguration.get(getContext());
    // Doubled slop: with a scaled slop of 8 px, the finger must move more than 16 px from the down
    // point before the press counts as moved.
    touchSlop = vc.getScaledTouchSlop() * 2;

    int okSize = res.getDimensionPixelSize(R.dimen.air_mouse_btn_ok_size);
    int dpadSize = res.getDimensionPixelSize(R.dimen.dpad_btn_size);
    int radiusWidth = 0;
    // The limit is half of each button size. A dpad of 120 px and an OK button of 60 px give 60 +
    // 30 = 90 px, so the view can shift at most 90 px each way on each axis.
    int maxLift = dpadSize / 2 + okSize / 2 + radiusWidth;
    maxTranslation = (float) maxLift;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        setPressed(true);
        setActivated(true);
        downX = event.getRawX();
        downY = event.getRawY();
        lastX = downX;
        lastY = downY;
        pressTime = SystemClock.elapsedRealtime();
        dragging = false;
        longPressed = false;
        moved = false;
        // Removed again in resetState and onDetachedFromWindow, so it cannot fire after the
        // gesture or the view ends.
        postDelayed(longPressTask, longPressTimeout);
        break;
      case MotionEvent.ACTION_MOVE:
        // Deltas come from the previous event rather than the down point and are added to the
        // current translation. Raw screen coordinates are used because the view itself moves under
        // the finger.
        float dx = event.getRawX() - lastX;
        float dy = event.getRawY() - lastY;
        float newTx = movingView.getTranslationX() + dx;
        float newTy = movingView.getTranslationY() + dy;
        // Each axis is clamped separately, so the reachable area is a square: with a 90 px limit,
        // 120 becomes 90 and -95 becomes -90.
        if (newTx > maxTranslation) {
          newTx = maxTranslation;
        } else if (newTx < -maxTranslation) {
          newTx = -maxTranslation;
        }

        if (newTy > maxTranslation) {
          newTy = maxTranslation;
        } else if (newTy < -maxTranslation) {
          newTy = -maxTranslation;
        }

        if (!moved) {
          moved = Math.abs(event.getRawX() - downX) > touchSlop ||
            Math.abs(event.getRawY() - downY) > touchSlop;
          if (moved) {
            setPressed(false);
          }
        }

        // Backs up longPressTask when a move arrives after the timeout but before that runnable
        // has run.
        if (!longPressed && (SystemClock.elapsedRealtime() - pressTime >= longPressTimeout)) {
          longPressed = true;
          setPressed(false);
        }

        if (!dragging && moved && longPressed) {
          dragging = true;
          notifyTouchAction(movingView, 1);
        }

        movingView.setTranslationX(newTx);
        movingView.setTranslationY(newTy);

        lastX = event.getRawX();
        lastY = event.getRawY();
        break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        // A move past the slop released before the timeout reports 0, while a press released in
        // place reports nothing to onDrag.
        if (dragging) {
          // 2: drag ended
          notifyTouchAction(movingView, 2);
        } else if (moved) {
          if (!longPressed) {
            // 0: moved without a long press
            notifyTouchAction(movingView, 0);
          }
        }
        // Moving past the slop clears the pressed state, so a dragged or moved press gives no
        // click. A cancel gives no click either.
        if (event.getAction() == MotionEvent.ACTION_UP && isPressed() && callback != null) {
          callback.onShortClick(movingView);
        }
        // Runs after the notifications, so the end report carries the final translation rather
        // than zero.
        resetState();
        break;
    }
    return true;
  }

  private void resetState() {
    dragging = false;
    longPressed = false;
    moved = false;
    movingView.setTranslationX(0f);
    movingView.setTranslationY(0f);
    removeCallbacks(longPressTask);
    setPressed(false);
    setActivated(false);
  }

  private void notifyTouchAction(View v, int action) {
    float translationX = v.getTranslationX();
    float translationY = v.getTranslationY();
    if (callback != null) {
      // Translation is truncated toward zero, so 12.8 px is reported as 12.
      callback.onDrag(v, action, (int) translationX, (int) translationY);
    }
  }
}
