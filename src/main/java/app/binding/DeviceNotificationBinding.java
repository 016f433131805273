/*
 * Wraps an already-inflated notification view whose root must be a RelativeLayout, and exposes its
 * five child views as final fields, some under two names. bind is the only factory. It looks each
 * child up by id in a fixed order, then either builds the binding or throws naming the first id it
 * did not find. TrustConfirmBinding gets one by passing its cliView child to bind.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.motorola.readyfor.plugin.appstreaming.R;

/**
 * 被include的cliView布局的ViewBinding，cliLayout即根视图
 */
public final class DeviceNotificationBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView cliNoTv;

  /**
   * Holds the root view itself, not a child: bind assigns it from the cast rootView, so this field
   * and getRoot() return the same object.
   */
  @NonNull
  public final RelativeLayout cliLayout;

  @NonNull
  public final TextView cliYesTv;

  @NonNull
  public final ImageView deviceImg;

  @NonNull
  public final TextView notificationContentText;

  @NonNull
  public final TextView title;
  /**
   * The same views under the names the callers use.
   */
  @NonNull
  public final TextView cliTitleTv;

  @NonNull
  public final TextView cliDesTv;

  /**
   * Refers to the same TextView as cliDesTv and notificationContentText, so text set through any
   * of the three names shows in one view.
   */
  @NonNull
  public final TextView cliTrustText;

  private DeviceNotificationBinding(@NonNull RelativeLayout rootView, @NonNull TextView cliNoTv,
      @NonNull RelativeLayout cliLayout, @NonNull TextView cliYesTv,
      @NonNull ImageView deviceImg, @NonNull TextView notificationContentText,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.cliTitleTv = title;
    this.cliDesTv = notificationContentText;
    this.cliTrustText = notificationContentText;
    this.cliNoTv = cliNoTv;
    this.cliLayout = cliLayout;
    this.cliYesTv = cliYesTv;
    this.deviceImg = deviceImg;
    this.notificationContentText = notificationContentText;
    this.title = title;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DeviceNotificationBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block lets any failed lookup jump to the throw below. id always holds the last
    // id tried, so if cliNoTv is found but cliYesTv is not, the message names the cliYesTv
    // resource.
    missingId: {
      id = R.id.cliNoTv;
      TextView cliNoTv = ViewBindings.findChildViewById(rootView, id);
      if (cliNoTv == null) {
        break missingId;
      }

      // This is a cast, not a lookup: a root that is not a RelativeLayout fails here with
      // ClassCastException rather than with the missing-id exception.
      RelativeLayout cliLayout = (RelativeLayout) rootView;

      id = R.id.cliYesTv;
      TextView cliYesTv = ViewBindings.findChildViewById(rootView, id);
      if (cliYesTv == null) {
        break missingId;
      }

      id = R.id.device_img;
      ImageView deviceImg = ViewBindings.findChildViewById(rootView, id);
      if (deviceImg == null) {
        break missingId;
      }

      id = R.id.notification_content_text;
      TextView notificationContentText = ViewBindings.findChildViewById(rootView, id);
      if (notificationContentText == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new DeviceNotificationBinding((RelativeLayout) rootView, cliNoTv, cliLayout, cliYesTv,
          deviceImg, notificationContentText, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
