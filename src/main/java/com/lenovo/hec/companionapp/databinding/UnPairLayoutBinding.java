/*
 * Holds typed references to the views of the un_pair_layout resource. inflate builds the view tree
 * without attaching it, adds it to the parent only when asked, and then passes the root to bind.
 * bind looks up each required child by ID in a fixed order and stops at the first one that is
 * absent, so a binding that gets constructed never holds a null view.
 */
package com.lenovo.hec.companionapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lenovo.hec.companionapp.R;

public final class UnPairLayoutBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final TextView tvDevicePairInfo;

  public final TextView tvPairCodeTitle;

  public final TextView tvUnPair;

  private UnPairLayoutBinding(ConstraintLayout rootView,
      TextView tvDevicePairInfo, TextView tvPairCodeTitle,
      TextView tvUnPair) {
    this.rootView = rootView;
    this.tvDevicePairInfo = tvDevicePairInfo;
    this.tvPairCodeTitle = tvPairCodeTitle;
    this.tvUnPair = tvUnPair;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static UnPairLayoutBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static UnPairLayoutBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed as false even when attaching, so inflate returns the new root rather
    // than the parent, and the explicit addView below does the attaching. Passing the parent still
    // lets the root's layout params be resolved against it.
    View root = inflater.inflate(R.layout.un_pair_layout, parent, false);
    // When attachToParent is true, parent must not be null, or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static UnPairLayoutBinding bind(View rootView) {
    int id;
    // Each failed lookup breaks out of this block with id still set to the last ID searched, and
    // the code after the block turns that ID into a resource name for the error.
    missingId: {
      id = R.id.tv_device_pair_info;
      TextView tvDevicePairInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvDevicePairInfo == null) {
        break missingId;
      }

      id = R.id.tv_pair_code_title;
      TextView tvPairCodeTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPairCodeTitle == null) {
        break missingId;
      }

      id = R.id.tv_un_pair;
      TextView tvUnPair = ViewBindings.findChildViewById(rootView, id);
      if (tvUnPair == null) {
        break missingId;
      }

      // The cast requires the layout's root element to be a ConstraintLayout; any other root type
      // throws ClassCastException.
      return new UnPairLayoutBinding((ConstraintLayout) rootView, tvDevicePairInfo, tvPairCodeTitle,
          tvUnPair);
    }
    // Example: if tv_pair_code_title is absent, id equals R.id.tv_pair_code_title, and the message
    // ends with that ID's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
