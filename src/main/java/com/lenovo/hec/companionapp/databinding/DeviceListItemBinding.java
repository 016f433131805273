/*
 * Binds the device-list item layout: a CardView root holding two ConstraintLayouts, a constraint
 * Group, five images and four text views, twelve children in all. Inflation routes the root into
 * bind, which resolves each child in a fixed order and stops at the first absent one, throwing a
 * NullPointerException named after its resource ID. Because the constructor is private, a binding
 * exists only when all twelve lookups succeeded, so callers can use every field without null
 * checks.
 */
package com.lenovo.hec.companionapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lenovo.hec.companionapp.R;

public final class DeviceListItemBinding implements ViewBinding {
  /**
   * Kept private and returned by getRoot as a CardView; the cast in bind is what guarantees that
   * type.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ConstraintLayout deviceListLayout1;

  @NonNull
  public final ConstraintLayout deviceListLayout2;

  /**
   * A ConstraintLayout Group applies its visibility to the views it references, so setting this
   * one field's visibility can show or hide several views together.
   */
  @NonNull
  public final Group groupDeviceListAvailability;

  @NonNull
  public final ImageView ivDeviceListArrow;

  @NonNull
  public final ImageView ivDeviceListAvailabilityInfo;

  @NonNull
  public final ImageView ivDeviceListExtend;

  @NonNull
  public final ImageView ivDeviceListIcon;

  @NonNull
  public final ImageView ivDeviceListIconAvailability;

  @NonNull
  public final TextView tvDeviceListAvailability;

  @NonNull
  public final TextView tvDeviceListName1;

  @NonNull
  public final TextView tvDeviceListName2;

  @NonNull
  public final TextView tvDeviceListNameTitle;

  /**
   * Parameters arrive in the same order as the lookups in bind, which is sorted by ID name;
   * keeping the two in step matters because several parameters share a type and a swapped argument
   * would still compile.
   */
  private DeviceListItemBinding(@NonNull CardView rootView,
      @NonNull ConstraintLayout deviceListLayout1, @NonNull ConstraintLayout deviceListLayout2,
      @NonNull Group groupDeviceListAvailability, @NonNull ImageView ivDeviceListArrow,
      @NonNull ImageView ivDeviceListAvailabilityInfo, @NonNull ImageView ivDeviceListExtend,
      @NonNull ImageView ivDeviceListIcon, @NonNull ImageView ivDeviceListIconAvailability,
      @NonNull TextView tvDeviceListAvailability, @NonNull TextView tvDeviceListName1,
      @NonNull TextView tvDeviceListName2, @NonNull TextView tvDeviceListNameTitle) {
    this.rootView = rootView;
    this.deviceListLayout1 = deviceListLayout1;
    this.deviceListLayout2 = deviceListLayout2;
    this.groupDeviceListAvailability = groupDeviceListAvailability;
    this.ivDeviceListArrow = ivDeviceListArrow;
    this.ivDeviceListAvailabilityInfo = ivDeviceListAvailabilityInfo;
    this.ivDeviceListExtend = ivDeviceListExtend;
    this.ivDeviceListIcon = ivDeviceListIcon;
    this.ivDeviceListIconAvailability = ivDeviceListIconAvailability;
    this.tvDeviceListAvailability = tvDeviceListAvailability;
    this.tvDeviceListName1 = tvDeviceListName1;
    this.tvDeviceListName2 = tvDeviceListName2;
    this.tvDeviceListNameTitle = tvDeviceListNameTitle;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static DeviceListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the card gets no container layout params; when the card goes
    // into a container, the three-argument overload with that container as parent is what lets its
    // XML width and height take effect.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DeviceListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching makes root the card rather than parent; attachToParent true
    // requires a non-null parent, or addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.device_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeviceListItemBinding bind(@NonNull View rootView) {
    // Each lookup records its ID first so that a missing view can be reported by name.
    int id;
    // Twelve lookups follow; any break leaves id on the failing one, so if tv_device_list_name1
    // and tv_device_list_name2 were both missing only name1 is reported.
    missingId: {
      id = R.id.device_list_layout1;
      ConstraintLayout deviceListLayout1 = ViewBindings.findChildViewById(rootView, id);
      if (deviceListLayout1 == null) {
        break missingId;
      }

      id = R.id.device_list_layout2;
      ConstraintLayout deviceListLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (deviceListLayout2 == null) {
        break missingId;
      }

      id = R.id.group_device_list_availability;
      // Group is a View subclass, so the same ID lookup finds it like any other child.
      Group groupDeviceListAvailability = ViewBindings.findChildViewById(rootView, id);
      if (groupDeviceListAvailability == null) {
        break missingId;
      }

      id = R.id.iv_device_list_arrow;
      ImageView ivDeviceListArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivDeviceListArrow == null) {
        break missingId;
      }

      id = R.id.iv_device_list_availability_info;
      ImageView ivDeviceListAvailabilityInfo = ViewBindings.findChildViewById(rootView, id);
      if (ivDeviceListAvailabilityInfo == null) {
        break missingId;
      }

      id = R.id.iv_device_list_extend;
      ImageView ivDeviceListExtend = ViewBindings.findChildViewById(rootView, id);
      if (ivDeviceListExtend == null) {
        break missingId;
      }

      id = R.id.iv_device_list_icon;
      ImageView ivDeviceListIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivDeviceListIcon == null) {
        break missingId;
      }

      id = R.id.iv_device_list_icon_availability;
      ImageView ivDeviceListIconAvailability = ViewBindings.findChildViewById(rootView, id);
      if (ivDeviceListIconAvailability == null) {
        break missingId;
      }

      id = R.id.tv_device_list_availability;
      TextView tvDeviceListAvailability = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceListAvailability == null) {
        break missingId;
      }

      id = R.id.tv_device_list_name1;
      TextView tvDeviceListName1 = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceListName1 == null) {
        break missingId;
      }

      id = R.id.tv_device_list_name2;
      TextView tvDeviceListName2 = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceListName2 == null) {
        break missingId;
      }

      id = R.id.tv_device_list_name_title;
      TextView tvDeviceListNameTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceListNameTitle == null) {
        break missingId;
      }

      // The CardView cast runs only after every child was found, so a wrong root type surfaces as
      // ClassCastException here rather than as a missing-view error.
      return new DeviceListItemBinding((CardView) rootView, deviceListLayout1, deviceListLayout2,
          groupDeviceListAvailability, ivDeviceListArrow, ivDeviceListAvailabilityInfo,
          ivDeviceListExtend, ivDeviceListIcon, ivDeviceListIconAvailability,
          tvDeviceListAvailability, tvDeviceListName1, tvDeviceListName2, tvDeviceListNameTitle);
    }
    // Reached only via a break; the name has the form package:id/entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
