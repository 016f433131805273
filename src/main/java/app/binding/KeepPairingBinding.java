/*
 * Inflates a screen rooted in a CoordinatorLayout and keeps references to nine required views: a
 * radio group, two radio buttons, three switches, a check box, a button and a content container.
 * The two inflate overloads create the view tree, and bind resolves every child by id in a fixed
 * order. A caller therefore gets either all nine references or a NullPointerException naming the
 * first one that is absent. The binding only holds views; it neither reads nor sets any control
 * state itself.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.motorola.readyfor.plugin.appstreaming.R;

public final class KeepPairingBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * The two radio buttons below are found by their own ids under the root, so they are bound
   * whether or not they sit inside this group.
   */
  @NonNull
  public final RadioGroup bleServiceStartPolicyRg;

  @NonNull
  public final Switch bleServiceSwitch;

  @NonNull
  public final Switch connectionConfirmSwitch;

  @NonNull
  public final LinearLayout contentView;

  @NonNull
  public final Switch instantSharingSwitch;

  @NonNull
  public final CheckBox keepPairingCb;

  @NonNull
  public final Button okBtn;

  @NonNull
  public final RadioButton unlockedRb;

  @NonNull
  public final RadioButton visibleAlwaysRb;

  /**
   * Private, so every instance goes through bind; the arguments arrive in the same order as the
   * lookups there.
   */
  private KeepPairingBinding(@NonNull CoordinatorLayout rootView,
      @NonNull RadioGroup bleServiceStartPolicyRg, @NonNull Switch bleServiceSwitch,
      @NonNull Switch connectionConfirmSwitch, @NonNull LinearLayout contentView,
      @NonNull Switch instantSharingSwitch, @NonNull CheckBox keepPairingCb, @NonNull Button okBtn,
      @NonNull RadioButton unlockedRb, @NonNull RadioButton visibleAlwaysRb) {
    this.rootView = rootView;
    this.bleServiceStartPolicyRg = bleServiceStartPolicyRg;
    this.bleServiceSwitch = bleServiceSwitch;
    this.connectionConfirmSwitch = connectionConfirmSwitch;
    this.contentView = contentView;
    this.instantSharingSwitch = instantSharingSwitch;
    this.keepPairingCb = keepPairingCb;
    this.okBtn = okBtn;
    this.unlockedRb = unlockedRb;
    this.visibleAlwaysRb = visibleAlwaysRb;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static KeepPairingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static KeepPairingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach false lets the inflater give the root layout params from parent without adding it;
    // addView below then needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_keep_pairing, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static KeepPairingBinding bind(@NonNull View rootView) {
    // A missing child breaks out with its id kept for the error below.
    int id;
    missingId: {
      // Each constant must match its id in the layout exactly; some use underscores and some do
      // not, and renaming an id there removes the constant and stops this line from compiling.
      id = R.id.ble_service_start_policy_rg;
      RadioGroup bleServiceStartPolicyRg = ViewBindings.findChildViewById(rootView, id);
      if (bleServiceStartPolicyRg == null) {
        break missingId;
      }

      id = R.id.bleServiceSwitch;
      Switch bleServiceSwitch = ViewBindings.findChildViewById(rootView, id);
      if (bleServiceSwitch == null) {
        break missingId;
      }

      id = R.id.connectionConfirmSwitch;
      Switch connectionConfirmSwitch = ViewBindings.findChildViewById(rootView, id);
      if (connectionConfirmSwitch == null) {
        break missingId;
      }

      id = R.id.content_view;
      LinearLayout contentView = ViewBindings.findChildViewById(rootView, id);
      if (contentView == null) {
        break missingId;
      }

      id = R.id.instantSharingSwitch;
      Switch instantSharingSwitch = ViewBindings.findChildViewById(rootView, id);
      if (instantSharingSwitch == null) {
        break missingId;
      }

      id = R.id.keepPairingCb;
      CheckBox keepPairingCb = ViewBindings.findChildViewById(rootView, id);
      if (keepPairingCb == null) {
        break missingId;
      }

      id = R.id.okBtn;
      Button okBtn = ViewBindings.findChildViewById(rootView, id);
      if (okBtn == null) {
        break missingId;
      }

      id = R.id.unlocked_rb;
      RadioButton unlockedRb = ViewBindings.findChildViewById(rootView, id);
      if (unlockedRb == null) {
        break missingId;
      }

      id = R.id.visibleAlwaysRb;
      RadioButton visibleAlwaysRb = ViewBindings.findChildViewById(rootView, id);
      if (visibleAlwaysRb == null) {
        break missingId;
      }

      // The root must be a CoordinatorLayout, or this cast throws ClassCastException after all
      // nine lookups have succeeded.
      return new KeepPairingBinding((CoordinatorLayout) rootView, bleServiceStartPolicyRg,
          bleServiceSwitch, connectionConfirmSwitch, contentView, instantSharingSwitch,
          keepPairingCb, okBtn, unlockedRb, visibleAlwaysRb);
    }
    // id still holds the constant set just before the failing lookup, e.g. okBtn when every
    // earlier control is present but the button is not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
