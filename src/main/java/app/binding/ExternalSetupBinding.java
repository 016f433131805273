/*
 * Inflates a screen layout rooted in a FrameLayout that contains two sub-trees, and wraps each
 * sub-tree in its own nested binding, exposed under two names each. bind finds the cliView and
 * mainView children by id. It then hands each found view to the matching nested binding's bind, so
 * a view missing inside either sub-tree surfaces as that nested call's exception.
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

public final class ExternalSetupBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ConnectingStatusBinding cliView;

  @NonNull
  public final CoordinatorRootBinding mainView;
  /**
   * The same views under the names the callers use.
   */
  @NonNull
  public final ConnectingStatusBinding customContent;

  /**
   * Refers to the same binding object as mainView, as customContent does for cliView.
   */
  @NonNull
  public final CoordinatorRootBinding defaultContent;

  private ExternalSetupBinding(@NonNull FrameLayout rootView, @NonNull ConnectingStatusBinding cliView,
      @NonNull CoordinatorRootBinding mainView) {
    this.rootView = rootView;
    this.customContent = cliView;
    this.defaultContent = mainView;
    this.cliView = cliView;
    this.mainView = mainView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ExternalSetupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ExternalSetupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false, so the root gets layout params from parent without being added; attaching
    // below happens only on request and then needs a non-null parent.
    View root = inflater.inflate(R.layout.external_setup_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ExternalSetupBinding bind(@NonNull View rootView) {
    // A missing child breaks out with its id kept for the error below.
    int id;
    missingId: {
      id = R.id.cliView;
      View cliView = ViewBindings.findChildViewById(rootView, id);
      if (cliView == null) {
        break missingId;
      }
      // The nested bind runs before mainView is looked up, so an error inside the cliView sub-tree
      // is thrown before a missing mainView is noticed.
      ConnectingStatusBinding binding_cliView = ConnectingStatusBinding.bind(cliView);

      id = R.id.mainView;
      View mainView = ViewBindings.findChildViewById(rootView, id);
      if (mainView == null) {
        break missingId;
      }
      CoordinatorRootBinding binding_mainView = CoordinatorRootBinding.bind(mainView);

      return new ExternalSetupBinding((FrameLayout) rootView, binding_cliView, binding_mainView);
    }
    // id still holds cliView or mainView, whichever lookup came back null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
