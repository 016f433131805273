/*
 * Inflates or wraps a FrameLayout screen with two included sub-layouts: cliView, bound as a
 * DeviceNotificationBinding, and mainView, bound as a ConfirmDialogBinding. The first missing
 * outer id is named in the exception, and a failing nested bind throws before mainView is looked
 * up.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.motorola.readyfor.plugin.appstreaming.R;

/**
 * activity_trust_confirm 布局的ViewBinding
 */
public final class TrustConfirmBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final DeviceNotificationBinding cliView;

  @NonNull
  public final ConfirmDialogBinding mainView;

  private TrustConfirmBinding(@NonNull FrameLayout rootView,
      @NonNull DeviceNotificationBinding cliView, @NonNull ConfirmDialogBinding mainView) {
    this.rootView = rootView;
    this.cliView = cliView;
    this.mainView = mainView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TrustConfirmBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TrustConfirmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_trust_confirm, parent, false);
    // parent must be non-null when attachToParent is true, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TrustConfirmBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.cliView;
      View cliView = ViewBindings.findChildViewById(rootView, id);
      if (cliView == null) {
        break missingId;
      }
      // DeviceNotificationBinding.bind requires cliView to be a RelativeLayout holding cliNoTv,
      // cliYesTv, device_img, notification_content_text and title.
      DeviceNotificationBinding binding = DeviceNotificationBinding.bind(cliView);

      id = R.id.mainView;
      View mainView = ViewBindings.findChildViewById(rootView, id);
      if (mainView == null) {
        break missingId;
      }
      ConfirmDialogBinding mainBinding = ConfirmDialogBinding.bind(mainView);

      // A root that is not a FrameLayout fails here with ClassCastException.
      return new TrustConfirmBinding((FrameLayout) rootView, binding, mainBinding);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
