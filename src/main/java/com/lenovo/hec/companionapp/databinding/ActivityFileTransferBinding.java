/*
 * Binds the activity_file_transfer layout, whose only bound view is its LinearLayout root. bind
 * therefore makes no child lookups and checks only that the root is non-null before casting it.
 */
package com.lenovo.hec.companionapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

import com.lenovo.hec.companionapp.R;

public final class ActivityFileTransferBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final LinearLayout layoutParent;

  private ActivityFileTransferBinding(LinearLayout rootView,
      LinearLayout layoutParent) {
    this.rootView = rootView;
    this.layoutParent = layoutParent;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static ActivityFileTransferBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityFileTransferBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_file_transfer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityFileTransferBinding bind(View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // layoutParent is the root itself, not a child, so both fields refer to the same LinearLayout.
    // A root of any other type throws ClassCastException here.
    LinearLayout layoutParent = (LinearLayout) rootView;

    return new ActivityFileTransferBinding((LinearLayout) rootView, layoutParent);
  }
}
