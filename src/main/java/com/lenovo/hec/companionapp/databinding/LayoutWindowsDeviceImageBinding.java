/*
 * Binds layout_windows_device_image, whose root is a single ImageView that serves as both the root
 * and ivPairUnPairDevice.
 */
package com.lenovo.hec.companionapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lenovo.hec.companionapp.R;

public final class LayoutWindowsDeviceImageBinding implements ViewBinding {
  @NonNull
  private final ImageView rootView;

  @NonNull
  public final ImageView ivPairUnPairDevice;

  private LayoutWindowsDeviceImageBinding(@NonNull ImageView rootView,
      @NonNull ImageView ivPairUnPairDevice) {
    this.rootView = rootView;
    this.ivPairUnPairDevice = ivPairUnPairDevice;
  }

  @Override
  @NonNull
  public ImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutWindowsDeviceImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutWindowsDeviceImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attach false, the inflater returns the ImageView itself; addView then attaches it when
    // asked, which requires a non-null parent.
    View root = inflater.inflate(R.layout.layout_windows_device_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutWindowsDeviceImageBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root is reused rather than searched, so both fields point to the one ImageView, and a
    // root of another type fails the cast.
    ImageView ivPairUnPairDevice = (ImageView) rootView;
    return new LayoutWindowsDeviceImageBinding((ImageView) rootView, ivPairUnPairDevice);
  }
}
