/*
 * Exposes six typed child views of the activity_share_switch layout under a CoordinatorLayout
 * root. The inflate overloads build the tree and defer to bind. bind finds each child in a fixed
 * order, casts the root, and only then constructs the binding. Any absent child aborts with an
 * exception naming its resource id, so a returned binding never holds a null field.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.motorola.readyfor.plugin.appstreaming.R;

public final class ShareSwitchBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Filled from all_cv, an id name also read by ManagePcNotificationBinding. Lookups are scoped to
   * this binding's root, so the two layouts do not interfere.
   */
  @NonNull
  public final CardView allCv;

  /**
   * The switch, its RelativeLayout and its TextView have three distinct ids sharing the
   * fileUnionTransferSwitch prefix. Each is looked up on its own, and any one missing stops bind.
   */
  @NonNull
  public final Switch fileUnionTransferSwitch;

  @NonNull
  public final RelativeLayout fileUnionTransferSwitchRl;

  @NonNull
  public final TextView fileUnionTransferSwitchTv;

  /**
   * Typed as LinearLayout, so TextView methods are not reachable through this field.
   */
  @NonNull
  public final LinearLayout openFolderTv;

  @NonNull
  public final RecyclerView phoneLogoRv;

  private ShareSwitchBinding(@NonNull CoordinatorLayout rootView, @NonNull CardView allCv,
      @NonNull Switch fileUnionTransferSwitch, @NonNull RelativeLayout fileUnionTransferSwitchRl,
      @NonNull TextView fileUnionTransferSwitchTv, @NonNull LinearLayout openFolderTv,
      @NonNull RecyclerView phoneLogoRv) {
    this.rootView = rootView;
    this.allCv = allCv;
    this.fileUnionTransferSwitch = fileUnionTransferSwitch;
    this.fileUnionTransferSwitchRl = fileUnionTransferSwitchRl;
    this.fileUnionTransferSwitchTv = fileUnionTransferSwitchTv;
    this.openFolderTv = openFolderTv;
    this.phoneLogoRv = phoneLogoRv;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShareSwitchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ShareSwitchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is forced to false so that the inflater returns the inflated CoordinatorLayout rather
    // than parent. Passing parent still lets it supply layout params.
    View root = inflater.inflate(R.layout.activity_share_switch, parent, false);
    // parent must not be null when attachToParent is true, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShareSwitchBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its resource name.
    int id;
    missingId: {
      // all_cv is tried first and phoneLogoRv last. If several are absent, the earliest in this
      // sequence is the one reported.
      id = R.id.all_cv;
      CardView allCv = ViewBindings.findChildViewById(rootView, id);
      if (allCv == null) {
        break missingId;
      }

      id = R.id.fileUnionTransferSwitch;
      Switch fileUnionTransferSwitch = ViewBindings.findChildViewById(rootView, id);
      if (fileUnionTransferSwitch == null) {
        break missingId;
      }

      id = R.id.fileUnionTransferSwitchRl;
      RelativeLayout fileUnionTransferSwitchRl = ViewBindings.findChildViewById(rootView, id);
      if (fileUnionTransferSwitchRl == null) {
        break missingId;
      }

      id = R.id.fileUnionTransferSwitchTv;
      TextView fileUnionTransferSwitchTv = ViewBindings.findChildViewById(rootView, id);
      if (fileUnionTransferSwitchTv == null) {
        break missingId;
      }

      id = R.id.openFolderTv;
      LinearLayout openFolderTv = ViewBindings.findChildViewById(rootView, id);
      if (openFolderTv == null) {
        break missingId;
      }

      id = R.id.phoneLogoRv;
      RecyclerView phoneLogoRv = ViewBindings.findChildViewById(rootView, id);
      if (phoneLogoRv == null) {
        break missingId;
      }

      // Runs only after all six lookups return non-null. The root cast throws ClassCastException
      // for any root type other than CoordinatorLayout.
      return new ShareSwitchBinding((CoordinatorLayout) rootView, allCv, fileUnionTransferSwitch,
          fileUnionTransferSwitchRl, fileUnionTransferSwitchTv, openFolderTv, phoneLogoRv);
    }
    // Reached only through a break. id still holds the failing lookup, which getResourceName
    // renders as package:type/entry for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
