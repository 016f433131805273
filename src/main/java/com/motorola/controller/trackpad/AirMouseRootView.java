/*
 * Hosts the air-mouse trackpad panel and turns motion deltas from MouseMotionProvider into pointer
 * moves on a TrackPadInputManager. The motion listener is registered only while the view is both
 * shown and attached. updateVisibility, onAttachedToWindow and onDetachedFromWindow each check and
 * update sensorRegistered, so the listener is not set twice. Mode 1 from onShowCurrentMode shows
 * the view and requests portrait orientation, and help or mode clicks hide it. Motion is ignored
 * while the panel reports it is being operated.
 */
package com.motorola.controller.trackpad;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ShapeDrawable;
import android.os.SystemClock;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.motorola.readyfor.plugin.appstreaming.R;

import app.input.TrackPadInputManager;
import app.util.AppLog;

public class AirMouseRootView extends ConstraintLayout implements ITrackpadView,
    TrackPadPanel.OnOperateStatusChangeListener {

  private static final String TAG = "AirMouseRootView";

  private TrackPadInputManager mouseCallback;
  private TrackPadPanel trackPadPanel;
  private final MouseMotionProvider sensorHelper;
  private float accumulatedDx = 0f;
  private float accumulatedDy = 0f;
  private long lastSendTime = 0;

  private boolean shown = false;
  private boolean operating = false;
  private boolean sensorRegistered = false;

  public AirMouseRootView(Context context, AttributeSet attrs) {
    super(context, attrs);
    sensorHelper = new MouseMotionProvider(context);
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    AppLog.debug(TAG, "onAttachedToWindow,  mHasAddSensorListener :"
        + sensorRegistered + " mShow :" + shown + " this :" + hashCode());
    // Removing before adding keeps a single registration after the add in onFinishInflate or an
    // earlier attach.
    if (trackPadPanel != null) {
      trackPadPanel.removeOperateStatusListener(this);
      trackPadPanel.addOperateStatusListener(this);
    }
    // Covers a view shown while detached, when updateVisibility could not register because
    // isAttachedToWindow was false.
    if (shown && !sensorRegistered) {
      sensorHelper.setMotionListener(motionListener);
      sensorRegistered = true;
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    AppLog.debug(TAG, "onDetachedFromWindow,  mHasAddSensorListener :"
        + sensorRegistered + " this :" + hashCode());
    if (trackPadPanel != null) {
      trackPadPanel.removeOperateStatusListener(this);
    }
    if (sensorRegistered) {
      sensorHelper.clearMotionListener(motionListener);
      sensorRegistered = false;
    }
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    trackPadPanel = findViewById(R.id.air_mouse_trackpad);
    trackPadPanel.addOperateStatusListener(this);

    int width = getResources().getDimensionPixelSize(R.dimen.trackpad_tip_arrow_width);
    int height = getResources().getDimensionPixelSize(R.dimen.trackpad_tip_arrow_height);
    TriangleShape shape = TriangleShape.createTriangle(width, height, 0);
    ShapeDrawable drawable = new ShapeDrawable(shape);
    drawable.getPaint().setColor(getResources().getColor(R.color.trackpad_panel_line_color));
    findViewById(R.id.line_arrow).setBackground(drawable);
  }

  /**
   * Must be called after inflation, since trackPadPanel is looked up in onFinishInflate.
   */
  public void setMouseCallback(TrackPadInputManager mouseCallback) {
    this.mouseCallback = mouseCallback;
    trackPadPanel.setExpandInputManager(mouseCallback);
  }

  @Override
  public void onHelpClick() {
    updateVisibility(false);
  }

  @Override
  public void onModeClick() {
    updateVisibility(false);
  }

  private void updateVisibility(boolean show) {
    AppLog.debug(TAG, "onVisibleChanged, show :" + show + " mShow :"
        + shown + " mHasAddSensorListener :" + sensorRegistered + " isAttachedToWindow :"
        + isAttachedToWindow() + " this :" + hashCode());
    // Repeated calls with the same value do nothing, so portrait is requested only on a change
    // from hidden to shown.
    if (shown != show) {
      setVisibility(show ? VISIBLE : GONE);
      shown = show;
      if (shown) {
        TrackpadController.getInstance(mContext).notifyRequestOrientation(
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (!sensorRegistered && isAttachedToWindow()) {
          sensorHelper.setMotionListener(motionListener);
          sensorRegistered = true;
        }
      } else {
        if (sensorRegistered) {
          sensorHelper.clearMotionListener(motionListener);
          sensorRegistered = false;
        }
      }
    }
  }

  @Override
  public void onOperateStatusChange(boolean operate) {
    operating = operate;
  }

  @Override
  public void onShowCurrentMode(int mode) {
    updateVisibility(mode == 1);
  }

  /**
   * Sub-pixel deltas are summed until either axis exceeds 1 px, and then the whole-pixel part is
   * sent. An accumulated 2.7 sends 2 and keeps 0.7, and -2.7 sends -2 and keeps -0.7, since both
   * the cast and the remainder keep the sign.
   */
  final MouseMotionListener motionListener =
    (dx, dy) -> {
      if (mouseCallback != null && !operating) {
        final boolean needUpdate;
        float adjDx = dx;
        float adjDy = dy;

        accumulatedDx += adjDx;
        accumulatedDy += adjDy;
        final boolean hasMajorChange = Math.abs(accumulatedDx) > 1.0f
            || Math.abs(accumulatedDy) > 1.0f;
        needUpdate = hasMajorChange;
        // Send at most once every 30 ms, keeping the fractional remainder
        if (needUpdate && lastSendTime != 0) {
          if (SystemClock.uptimeMillis() - lastSendTime >= 30L) {
            mouseCallback.moveMouse((int) accumulatedDx, (int) accumulatedDy);

            accumulatedDx %= 1.0f;
            accumulatedDy %= 1.0f;
            lastSendTime = SystemClock.uptimeMillis();
          }
        }
        // The first motion event only starts the clock, so nothing is sent until one 30 ms
        // interval has passed.
        if (lastSendTime == 0) {
          lastSendTime = SystemClock.uptimeMillis();
        }
      }
    };
}
