/*
 * Binds the device-list header layout, a LinearLayout holding a header TextView and a spacer view.
 * Inflation hands the root to bind, which looks up both children in order and throws with the
 * resource name of whichever is missing first.
 */
package com.lenovo.hec.companionapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lenovo.hec.companionapp.R;

public final class DeviceListHeaderBinding implements ViewBinding {
  /**
   * Typed as LinearLayout so getRoot can return it without a cast; bind enforces this with its own
   * cast and throws ClassCastException for any other root type.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvDeviceListHeader;

  @NonNull
  public final View vDeviceListHeaderSpace;

  private DeviceListHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull TextView tvDeviceListHeader, @NonNull View vDeviceListHeaderSpace) {
    this.rootView = rootView;
    this.tvDeviceListHeader = tvDeviceListHeader;
    this.vDeviceListHeaderSpace = vDeviceListHeaderSpace;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DeviceListHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DeviceListHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching keeps the parent's layout params while the result
    // stays the header root; attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.device_list_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeviceListHeaderBinding bind(@NonNull View rootView) {
    // Each lookup records its ID first so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.tv_device_list_header;
      TextView tvDeviceListHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceListHeader == null) {
        break missingId;
      }

      id = R.id.v_device_list_header_space;
      // Declared as a plain View, so any view class carrying this ID is accepted.
      View vDeviceListHeaderSpace = ViewBindings.findChildViewById(rootView, id);
      if (vDeviceListHeaderSpace == null) {
        break missingId;
      }

      return new DeviceListHeaderBinding((LinearLayout) rootView, tvDeviceListHeader,
          vDeviceListHeaderSpace);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
