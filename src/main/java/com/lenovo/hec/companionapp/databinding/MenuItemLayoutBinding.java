/*
 * Binds menu_item_layout, whose whole layout is one ImageView used as both the root and
 * arrowForward.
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

public final class MenuItemLayoutBinding implements ViewBinding {
  @NonNull
  private final ImageView rootView;

  @NonNull
  public final ImageView arrowForward;

  private MenuItemLayoutBinding(@NonNull ImageView rootView, @NonNull ImageView arrowForward) {
    this.rootView = rootView;
    this.arrowForward = arrowForward;
  }

  @Override
  @NonNull
  public ImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static MenuItemLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MenuItemLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.menu_item_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MenuItemLayoutBinding bind(@NonNull View rootView) {
    // Checked by hand because @NonNull is not enforced at run time; the exception message is
    // "rootView".
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No child search: arrowForward is rootView cast to ImageView, so a root of any other type
    // throws ClassCastException here.
    ImageView arrowForward = (ImageView) rootView;
    return new MenuItemLayoutBinding((ImageView) rootView, arrowForward);
  }
}
