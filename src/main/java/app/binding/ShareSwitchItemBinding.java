/*
 * Inflates or wraps a small item layout rooted in a LinearLayout and keeps references to its two
 * required children, a TextView and an ImageView. Both inflate overloads pass the new view to
 * bind, which checks the children in order and throws on the first one it cannot find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.motorola.readyfor.plugin.appstreaming.R;

public final class ShareSwitchItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView brandNameTv;

  @NonNull
  public final ImageView iconIv;

  private ShareSwitchItemBinding(@NonNull LinearLayout rootView, @NonNull TextView brandNameTv,
      @NonNull ImageView iconIv) {
    this.rootView = rootView;
    this.brandNameTv = brandNameTv;
    this.iconIv = iconIv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShareSwitchItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ShareSwitchItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach false lets the root take layout params from parent without being added; addView below
    // requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.item_share_switch, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShareSwitchItemBinding bind(@NonNull View rootView) {
    // A missing child breaks out with its id kept for the error below.
    int id;
    missingId: {
      id = R.id.brandNameTv;
      TextView brandNameTv = ViewBindings.findChildViewById(rootView, id);
      if (brandNameTv == null) {
        break missingId;
      }

      id = R.id.icon_iv;
      ImageView iconIv = ViewBindings.findChildViewById(rootView, id);
      if (iconIv == null) {
        break missingId;
      }

      // A root that is not a LinearLayout throws ClassCastException here, after both children are
      // found.
      return new ShareSwitchItemBinding((LinearLayout) rootView, brandNameTv, iconIv);
    }
    // id is brandNameTv's if that lookup failed, otherwise icon_iv's.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
