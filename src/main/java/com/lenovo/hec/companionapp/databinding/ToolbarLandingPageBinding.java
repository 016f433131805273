/*
 * Binds the toolbar_landing_page tree: a RelativeLayout root holding two ImageViews, ivHec and
 * ivMenu, and a TextView, tvHec. inflate creates the tree and passes it to bind. bind requires all
 * three children and otherwise throws, naming the first missing id.
 */
package com.lenovo.hec.companionapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lenovo.hec.companionapp.R;

public final class ToolbarLandingPageBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView ivHec;

  @NonNull
  public final ImageView ivMenu;

  @NonNull
  public final TextView tvHec;

  private ToolbarLandingPageBinding(@NonNull RelativeLayout rootView, @NonNull ImageView ivHec,
      @NonNull ImageView ivMenu, @NonNull TextView tvHec) {
    this.rootView = rootView;
    this.ivHec = ivHec;
    this.ivMenu = ivMenu;
    this.tvHec = tvHec;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // Returns the root typed as RelativeLayout, narrowing ViewBinding's View return type.
    return rootView;
  }

  @NonNull
  public static ToolbarLandingPageBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attachment, so the root is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToolbarLandingPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params; attachment is a separate addView, so a true flag
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.toolbar_landing_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToolbarLandingPageBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the id of the first missing one is reported.
    int id;
    missingId: {
      // Checked in field order: ivHec, then ivMenu, then tvHec. With ivMenu and tvHec missing, the
      // error names iv_menu.
      id = R.id.iv_hec;
      ImageView ivHec = ViewBindings.findChildViewById(rootView, id);
      if (ivHec == null) {
        break missingId;
      }

      id = R.id.iv_menu;
      ImageView ivMenu = ViewBindings.findChildViewById(rootView, id);
      if (ivMenu == null) {
        break missingId;
      }

      id = R.id.tv_hec;
      TextView tvHec = ViewBindings.findChildViewById(rootView, id);
      if (tvHec == null) {
        break missingId;
      }

      // A root that is not a RelativeLayout makes this cast throw ClassCastException.
      return new ToolbarLandingPageBinding((RelativeLayout) rootView, ivHec, ivMenu, tvHec);
    }
    // Maps the int id back to its package:id/name form for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
