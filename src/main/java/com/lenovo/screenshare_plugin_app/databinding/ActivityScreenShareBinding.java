/*
 * Gives typed access to four views of the activity_screen_share layout and offers static ways to
 * get that access, either by inflating the layout or by attaching to a view that is already
 * inflated. The overloads without a component fetch DataBindingUtil's default component and pass
 * it on to the overloads that take an Object component. Those overloads call ViewDataBinding's
 * inflateInternal or bind with the layout id. The constructor only stores the views it is handed;
 * ActivityScreenShareBindingImpl in this document finds them by id and passes them in.
 */
package com.lenovo.screenshare_plugin_app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.lenovo.screenshare_plugin_app.R;
import com.lenovo.screenshare_plugin_app.ui.MovableFloatingActionButton;

import org.webrtc.SurfaceViewRenderer;

public abstract class ActivityScreenShareBinding extends ViewDataBinding {
  public final RelativeLayout Notification;

  public final TextView NotificationTextView;

  public final MovableFloatingActionButton fabMenuConnect;

  public final SurfaceViewRenderer surfaceView2;

  /**
   * Keeps each view reference exactly as given; _localFieldCount goes to ViewDataBinding as the
   * number of observed fields.
   */
  protected ActivityScreenShareBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RelativeLayout Notification, TextView NotificationTextView,
      MovableFloatingActionButton fabMenuConnect, SurfaceViewRenderer surfaceView2) {
    super(_bindingComponent, _root, _localFieldCount);
    this.Notification = Notification;
    this.NotificationTextView = NotificationTextView;
    this.fabMenuConnect = fabMenuConnect;
    this.surfaceView2 = surfaceView2;
  }

  public static ActivityScreenShareBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Receives the DataBindingComponent instance typed as Object.
   * @Deprecated Use DataBindingUtil.inflate
   */
  @Deprecated
  public static ActivityScreenShareBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    // With attachToRoot true the inflated tree is added to root; with false, root only supplies
    // layout parameters, as LayoutInflater does.
    return ViewDataBinding.<ActivityScreenShareBinding>inflateInternal(inflater, R.layout.activity_screen_share, root, attachToRoot, component);
  }

  public static ActivityScreenShareBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Receives the DataBindingComponent instance typed as Object.
   * @Deprecated Use DataBindingUtil.inflate
   */
  @Deprecated
  public static ActivityScreenShareBinding inflate(LayoutInflater inflater,
      Object component) {
    // Passes a null parent and false, so the inflated root is attached to nothing and gets no
    // parent layout parameters.
    return ViewDataBinding.<ActivityScreenShareBinding>inflateInternal(inflater, R.layout.activity_screen_share, null, false, component);
  }

  public static ActivityScreenShareBinding bind(View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Receives the DataBindingComponent instance typed as Object.
   * @Deprecated Use DataBindingUtil.bind
   */
  @Deprecated
  public static ActivityScreenShareBinding bind(View view, Object component) {
    // Binds to an existing view instead of inflating one, so the view should come from the
    // activity_screen_share layout for the cast to fit.
    return (ActivityScreenShareBinding)bind(component, view, R.layout.activity_screen_share);
  }
}
