/*
 * Provides a top bar with home, air, back and toolkit buttons, inflated into itself in
 * onFinishInflate. Back and toolkit presses are sent as a key-down then key-up pair through
 * TrackpadController on a background HandlerThread, which exists only between attach and detach.
 * Home calls TrackpadController directly on the calling thread. The air button reports a mode
 * value to registered listeners instead of sending a key.
 */
package com.motorola.controller.trackpad;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.motorola.readyfor.plugin.appstreaming.R;

import java.util.ArrayList;
import java.util.List;

public class AirMouseTopView extends ConstraintLayout implements View.OnClickListener {

  private int mode = 0;
  private View homeButton;
  private View airButton;
  private View backButton;
  private View toolkitButton;
  private final List<OnAirMouseModeChangeListener> modeListeners = new ArrayList<>();
  private Handler handler;
  private HandlerThread handlerThread;

  public AirMouseTopView(Context context, AttributeSet attrs) {
    super(context, attrs);
    final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AirMouseTopView);
    // Read only here; nothing else in this class changes mode, so every air click reports the same
    // value.
    mode = ta.getColor(R.styleable.AirMouseTopView_mode, 0);
    ta.recycle();
  }

  private void notifyModeChanged() {
    for (OnAirMouseModeChangeListener modeListener : modeListeners) {
      // Maps mode 0 to 1 and any other mode to 2.
      modeListener.onAirMouseModeChange(mode == 0 ? 1 : 2);
    }
  }

  private void sendBackKey() {
    // Both events go in one runnable, so the up always directly follows the down on the single
    // handler thread.
    handler.post(() -> {
        TrackpadController.getInstance(mContext).sendKeyPress(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        TrackpadController.getInstance(mContext).sendKeyPress(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
    });
  }

  private void sendHomeKey() {
    TrackpadController.getInstance(mContext).goBackToHome();
  }

  private void sendToolkitKey() {
      handler.post(() -> {
          TrackpadController.getInstance(mContext).sendKeyPress(KeyEvent.ACTION_DOWN, 186);
          TrackpadController.getInstance(mContext).sendKeyPress(KeyEvent.ACTION_UP, 186);
      });
  }

  private void bindViews() {
    homeButton = findViewById(R.id.remote_home);
    homeButton.setOnClickListener(this);
    airButton = findViewById(R.id.remote_air);
    airButton.setOnClickListener(this);
    // The air button shows as activated only when the layout attribute gave mode 1.
    airButton.setActivated(mode == 1);
    backButton = findViewById(R.id.remote_back);
    backButton.setOnClickListener(this);
    toolkitButton = findViewById(R.id.remote_toolkit);
    toolkitButton.setOnClickListener(this);
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    handlerThread = new HandlerThread("ThreadAirMouseTopInput");
    handlerThread.setPriority(Thread.MAX_PRIORITY);
    handlerThread.start();
    handler = new Handler(handlerThread.getLooper());
  }

  @Override
  public void onClick(View view) {
    int id = view.getId();
    if (id == R.id.remote_home) {
      sendHomeKey();
    } else if (id == R.id.remote_air) {
      notifyModeChanged();
    } else if (id == R.id.remote_back) {
      sendBackKey();
    } else if (id == R.id.remote_toolkit) {
      sendToolkitKey();
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // No thread exists if the view was never attached, so there is nothing to stop.
    if (handlerThread == null) {
      return;
    }
    // Pending key sends are dropped before the thread quits. Listeners are cleared too, so they
    // must be added again after a re-attach.
    handler.removeCallbacksAndMessages(null);
    handlerThread.quitSafely();
    modeListeners.clear();
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    LayoutInflater.from(getContext()).inflate(R.layout.air_mouse_top_layout, this, true);
    bindViews();
  }

  public void addModeChangeListener(OnAirMouseModeChangeListener listener) {
    modeListeners.add(listener);
  }

  public interface OnAirMouseModeChangeListener {
    void onAirMouseModeChange(int mode);
  }
}
