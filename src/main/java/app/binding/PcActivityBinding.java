/*
 * Binds the PC screen, whose root holds two included sub-layouts rather than plain widgets. bind
 * finds each include by ID and at once hands it to that sub-layout's own binding class, so the
 * result exposes nested bindings instead of raw views. Lookups run in the order cliView, then
 * mainView. A failure at either step, or inside a nested bind, stops construction.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.motorola.readyfor.plugin.appstreaming.R;

public final class PcActivityBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ProxyRdpWebcamBinding cliView;

  @NonNull
  public final DevicePanelBinding mainView;

  private PcActivityBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ProxyRdpWebcamBinding cliView, @NonNull DevicePanelBinding mainView) {
    this.rootView = rootView;
    this.cliView = cliView;
    this.mainView = mainView;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PcActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PcActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_pc, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PcActivityBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.cliView;
      View cliView = ViewBindings.findChildViewById(rootView, id);
      if (cliView == null) {
        break missingId;
      }
      // The nested bind runs before mainView is checked. A view missing inside this include
      // therefore throws from the nested class, even if mainView is also absent.
      ProxyRdpWebcamBinding binding_cliView = ProxyRdpWebcamBinding.bind(cliView);

      id = R.id.mainView;
      View mainView = ViewBindings.findChildViewById(rootView, id);
      if (mainView == null) {
        break missingId;
      }
      DevicePanelBinding binding_mainView = DevicePanelBinding.bind(mainView);

      return new PcActivityBinding((CoordinatorLayout) rootView, binding_cliView, binding_mainView
          );
    }
    // Example: if both cliView and mainView are absent, the lookups stop at cliView and never
    // reach mainView, so the message names only cliView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
