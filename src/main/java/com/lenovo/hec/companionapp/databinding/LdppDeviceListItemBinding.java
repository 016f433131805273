/*
 * Binds the ldpp_device_list_item layout: a LinearLayout root that is also exposed as
 * deviceListItem, plus two TextView children. bind casts the root, then looks up device_name and
 * network_info in that order. It throws with the name of the first missing id.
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

public final class LdppDeviceListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout deviceListItem;

  @NonNull
  public final TextView deviceName;

  @NonNull
  public final TextView networkInfo;

  private LdppDeviceListItemBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout deviceListItem, @NonNull TextView deviceName,
      @NonNull TextView networkInfo) {
    this.rootView = rootView;
    this.deviceListItem = deviceListItem;
    this.deviceName = deviceName;
    this.networkInfo = networkInfo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LdppDeviceListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LdppDeviceListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.ldpp_device_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LdppDeviceListItemBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      // Taken from the root rather than looked up, so it never sets id and cannot cause the break.
      // A root that is not a LinearLayout throws ClassCastException here, before any lookup.
      LinearLayout deviceListItem = (LinearLayout) rootView;

      // Checked first, so when both TextViews are missing the message names device_name, not
      // network_info.
      id = R.id.device_name;
      TextView deviceName = ViewBindings.findChildViewById(rootView, id);
      if (deviceName == null) {
        break missingId;
      }

      id = R.id.network_info;
      TextView networkInfo = ViewBindings.findChildViewById(rootView, id);
      if (networkInfo == null) {
        break missingId;
      }

      // rootView and deviceListItem are the same object passed twice.
      return new LdppDeviceListItemBinding((LinearLayout) rootView, deviceListItem, deviceName,
          networkInfo);
    }
    // id holds whichever of the two TextView lookups failed, because the deviceListItem step never
    // assigns it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
