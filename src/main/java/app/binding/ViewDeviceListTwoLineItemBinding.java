/*
 * Binds a device list row with an icon, a name, a status line and three action controls. inflate
 * builds the row and passes its root to bind, which resolves six required children in a fixed
 * order and hands them to the private constructor. Four of the views are also published under a
 * second name that points at the same object. button and cancelButton have only one name each.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.motorola.readyfor.plugin.appstreaming.R;

public final class ViewDeviceListTwoLineItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout button;

  @NonNull
  public final ImageButton cancelButton;

  @NonNull
  public final ImageButton deleteImage;

  @NonNull
  public final ImageView deviceImage;

  @NonNull
  public final TextView deviceName;

  @NonNull
  public final TextView deviceStatus;
  /**
   * The same views under the names the callers use.
   */
  @NonNull
  public final ImageButton deleteButton;

  @NonNull
  public final ImageView deviceIcon;

  @NonNull
  public final TextView deviceNameTv;

  @NonNull
  public final TextView deviceStatusTv;

  private ViewDeviceListTwoLineItemBinding(@NonNull RelativeLayout rootView, @NonNull LinearLayout button,
      @NonNull ImageButton cancelButton, @NonNull ImageButton deleteImage,
      @NonNull ImageView deviceImage, @NonNull TextView deviceName,
      @NonNull TextView deviceStatus) {
    this.rootView = rootView;
    // Example: deleteButton and deleteImage are the same ImageButton found by del_img. deviceIcon,
    // deviceNameTv and deviceStatusTv pair with deviceImage, deviceName and deviceStatus in the
    // same way.
    this.deleteButton = deleteImage;
    this.deviceIcon = deviceImage;
    this.deviceNameTv = deviceName;
    this.deviceStatusTv = deviceStatus;
    this.button = button;
    this.cancelButton = cancelButton;
    this.deleteImage = deleteImage;
    this.deviceImage = deviceImage;
    this.deviceName = deviceName;
    this.deviceStatus = deviceStatus;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewDeviceListTwoLineItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the returned view is the row itself, which bind needs for its
    // RelativeLayout cast. A true attachToParent then needs a non-null parent.
    View root = inflater.inflate(R.layout.view_device_list_two_line_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewDeviceListTwoLineItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.button;
      LinearLayout button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      // The field name differs from the ID here: cancelButton is looked up as cancelBtn, and
      // deleteImage below is looked up as del_img. Renaming either ID in the layout means this
      // lookup must change too.
      id = R.id.cancelBtn;
      ImageButton cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.del_img;
      ImageButton deleteImage = ViewBindings.findChildViewById(rootView, id);
      if (deleteImage == null) {
        break missingId;
      }

      id = R.id.device_img;
      ImageView deviceImage = ViewBindings.findChildViewById(rootView, id);
      if (deviceImage == null) {
        break missingId;
      }

      id = R.id.device_name;
      TextView deviceName = ViewBindings.findChildViewById(rootView, id);
      if (deviceName == null) {
        break missingId;
      }

      id = R.id.device_status;
      TextView deviceStatus = ViewBindings.findChildViewById(rootView, id);
      if (deviceStatus == null) {
        break missingId;
      }

      // The root cast is unchecked, so a layout whose root is not a RelativeLayout throws
      // ClassCastException only after all six lookups succeed.
      return new ViewDeviceListTwoLineItemBinding((RelativeLayout) rootView, button, cancelButton,
          deleteImage, deviceImage, deviceName, deviceStatus);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
