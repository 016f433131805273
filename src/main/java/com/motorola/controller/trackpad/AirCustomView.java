/*
 * Makes an image button report short clicks, long presses and long-press releases to one settable
 * callback. A runnable is posted for the system long-press timeout on ACTION_DOWN and removed on
 * ACTION_UP or ACTION_CANCEL. On release, the pressed state and the longPressed flag decide which
 * callback method runs.
 */
package com.motorola.controller.trackpad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageButton;

public class AirCustomView extends ImageButton {

  protected static final int longPressTimeout = ViewConfiguration.getLongPressTimeout();
  protected CustomViewCallback callback;
  protected boolean longPressed;

  /**
   * Reports a long press only if the view is still pressed when the timeout elapses.
   */
  protected final Runnable longPressRunnable = new Runnable() {
    @Override
    public void run() {
      if (isPressed()) {
        longPressed = true;
        if (callback != null) {
          callback.onLongPress(AirCustomView.this);
        }
      }
    }
  };

  public AirCustomView(Context context) {
    super(context);
  }

  public AirCustomView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        setPressed(true);
        longPressed = false;
        // Removing first leaves only one pending runnable if a second down arrives.
        removeCallbacks(longPressRunnable);
        postDelayed(longPressRunnable, longPressTimeout);
        break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        // Computed before setPressed(false) below, which would otherwise make it false. A long
        // press or a cancel yields no click.
        boolean click = event.getAction() == MotionEvent.ACTION_UP && isPressed() && !longPressed;
        removeCallbacks(longPressRunnable);
        if (isPressed() && longPressed) {
          if (callback != null) {
            callback.onLongPressRelease(AirCustomView.this);
          }
        }
        setPressed(false);
        if (click && callback != null) {
          callback.onShortClick(this);
        }
        break;
    }
    return true;
  }

  public void setCustomViewCallback(CustomViewCallback callback) {
    this.callback = callback;
  }

  interface CustomViewCallback {
      void onLongPress(View customView);
      void onLongPressRelease(View customView);
      void onShortClick(View customView);
      /**
       * A default no-op, so callbacks for views that never drag need not implement it.
       */
      default void onDrag(View customView, int actionType, int rawX, int rawY) {
      }
  }
}
