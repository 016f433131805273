/*
 * Inflates or wraps a CoordinatorLayout screen that includes two sub-layouts, found by the ids
 * cliView and mainView, and binds each with its own binding class. Each nested binding is exposed
 * under two names: cliView and customContent are the same object, as are mainView and
 * defaultContent. bind runs the lookups in order, and a nested bind that fails throws its own
 * exception before the next lookup happens.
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

/**
 * activity_pc_and_display_feature 布局的ViewBinding
 */
public final class PcAndDisplayFeatureBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final MainItemBinding cliView;

  @NonNull
  public final PcDisplayCardsBinding mainView;
  /**
   * The same views under the names the callers use.
   */
  @NonNull
  public final MainItemBinding customContent;

  @NonNull
  public final PcDisplayCardsBinding defaultContent;

  private PcAndDisplayFeatureBinding(@NonNull CoordinatorLayout rootView,
      @NonNull MainItemBinding cliView, @NonNull PcDisplayCardsBinding mainView) {
    this.rootView = rootView;
    this.customContent = cliView;
    this.defaultContent = mainView;
    this.cliView = cliView;
    this.mainView = mainView;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PcAndDisplayFeatureBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PcAndDisplayFeatureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_pc_and_display_feature, parent, false);
    // parent must be non-null when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PcAndDisplayFeatureBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.cliView;
      View cliView = ViewBindings.findChildViewById(rootView, id);
      if (cliView == null) {
        break missingId;
      }
      // This runs before mainView is looked up. MainItemBinding.bind casts cliView to LinearLayout
      // and requires its cliMainItemRv, so a problem inside the included layout throws from there
      // and names that inner id.
      MainItemBinding binding = MainItemBinding.bind(cliView);

      id = R.id.mainView;
      View mainView = ViewBindings.findChildViewById(rootView, id);
      if (mainView == null) {
        break missingId;
      }
      PcDisplayCardsBinding mainBinding = PcDisplayCardsBinding.bind(mainView);

      // The nested bindings, not the raw views, go to the constructor.
      return new PcAndDisplayFeatureBinding((CoordinatorLayout) rootView, binding, mainBinding);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
