/*
 * Base help panel that becomes visible when a help click reaches it through ITrackpadView, and
 * that holds a HelpCallback for subclasses to use.
 */
package com.motorola.controller.trackpad;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

public class BaseHelperView extends ConstraintLayout implements ITrackpadView {

  /**
   * Null until setHelpCallback is called; nothing in this class invokes it.
   */
  protected HelpCallback helpCallback;

  public BaseHelperView(Context context) {
    super(context);
  }

  public BaseHelperView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public BaseHelperView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  public void onHelpClick() {
    setVisibility(VISIBLE);
  }

  public void setHelpCallback(HelpCallback helpCallback) {
    this.helpCallback = helpCallback;
  }

  public interface HelpCallback {
    void onGotItClicked();
  }
}
