/*
 * Wraps an already inflated view tree whose root is a LinearLayout and exposes six required child
 * views. There is no inflate method, so a caller must pass in an existing view, such as a child of
 * a larger layout. bind looks up each child in a fixed order and throws on the first missing one.
 * Five of the children are also stored under a second field name, so two fields refer to the same
 * view object and a change made through either is seen through both.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.motorola.readyfor.plugin.appstreaming.R;

public final class ConnectingStatusBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RelativeLayout closeRl;

  @NonNull
  public final LinearLayout connectFailLl;

  @NonNull
  public final TextView connectFailTv;

  @NonNull
  public final TextView connectingDeviceNameTv;

  @NonNull
  public final LinearLayout connectingLl;

  @NonNull
  public final LinearLayout tutorialLl;
  /**
   * The same views under the names the callers use.
   */
  @NonNull
  public final TextView deviceName;

  /**
   * Same object as tutorialLl.
   */
  @NonNull
  public final LinearLayout tutorialGroup;

  /**
   * Same object as connectFailLl.
   */
  @NonNull
  public final LinearLayout failedGroup;

  /**
   * Same object as connectingLl.
   */
  @NonNull
  public final LinearLayout connectingGroup;

  /**
   * Same object as connectFailTv.
   */
  @NonNull
  public final TextView failedDescription;

  private ConnectingStatusBinding(@NonNull LinearLayout rootView, @NonNull RelativeLayout closeRl,
      @NonNull LinearLayout connectFailLl, @NonNull TextView connectFailTv,
      @NonNull TextView connectingDeviceNameTv, @NonNull LinearLayout connectingLl,
      @NonNull LinearLayout tutorialLl) {
    this.rootView = rootView;
    // Each alias is assigned from the same constructor argument as its original field, so a pair
    // can never point at different views; closeRl has no alias.
    this.deviceName = connectingDeviceNameTv;
    this.tutorialGroup = tutorialLl;
    this.failedGroup = connectFailLl;
    this.connectingGroup = connectingLl;
    this.failedDescription = connectFailTv;
    this.closeRl = closeRl;
    this.connectFailLl = connectFailLl;
    this.connectFailTv = connectFailTv;
    this.connectingDeviceNameTv = connectingDeviceNameTv;
    this.connectingLl = connectingLl;
    this.tutorialLl = tutorialLl;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ConnectingStatusBinding bind(@NonNull View rootView) {
    // A missing child breaks out with its id kept for the error below.
    int id;
    missingId: {
      // Lookups run in this order, so if both closeRl and tutorialLl are absent the error names
      // closeRl.
      id = R.id.closeRl;
      RelativeLayout closeRl = ViewBindings.findChildViewById(rootView, id);
      if (closeRl == null) {
        break missingId;
      }

      id = R.id.connectFailLl;
      LinearLayout connectFailLl = ViewBindings.findChildViewById(rootView, id);
      if (connectFailLl == null) {
        break missingId;
      }

      id = R.id.connectFailTv;
      TextView connectFailTv = ViewBindings.findChildViewById(rootView, id);
      if (connectFailTv == null) {
        break missingId;
      }

      id = R.id.connectingDeviceNameTv;
      TextView connectingDeviceNameTv = ViewBindings.findChildViewById(rootView, id);
      if (connectingDeviceNameTv == null) {
        break missingId;
      }

      id = R.id.connectingLl;
      LinearLayout connectingLl = ViewBindings.findChildViewById(rootView, id);
      if (connectingLl == null) {
        break missingId;
      }

      id = R.id.tutorialLl;
      LinearLayout tutorialLl = ViewBindings.findChildViewById(rootView, id);
      if (tutorialLl == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only once every child is found; a root of another type
      // throws ClassCastException here.
      return new ConnectingStatusBinding((LinearLayout) rootView, closeRl, connectFailLl,
          connectFailTv, connectingDeviceNameTv, connectingLl, tutorialLl);
    }
    // Only reachable through a break, with id left at the id of the child whose lookup returned
    // null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
