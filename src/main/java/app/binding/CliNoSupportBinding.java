/*
 * Wraps the view tree of R.layout.cli_no_support so callers get its LinearLayout root and the
 * RelativeLayout under R.id.closeRL as typed fields. Both inflate overloads build the tree and
 * pass it to bind. When that child is absent, bind throws a NullPointerException that names the
 * id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.motorola.readyfor.plugin.appstreaming.R;

public final class CliNoSupportBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final RelativeLayout closeRelativeLayout;

  private CliNoSupportBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout container,
      @NonNull RelativeLayout closeRelativeLayout) {
    this.rootView = rootView;
    this.container = container;
    this.closeRelativeLayout = closeRelativeLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CliNoSupportBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CliNoSupportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, then adds the view by hand when asked, so attachToParent true
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.cli_no_support, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CliNoSupportBinding bind(@NonNull View rootView) {
    // container is the root itself cast to LinearLayout, so getRoot and container return the same
    // object; a root of another class fails here with ClassCastException.
    LinearLayout container = (LinearLayout) rootView;

    int id = R.id.closeRL;
    RelativeLayout closeRelativeLayout = ViewBindings.findChildViewById(rootView, id);
    if (closeRelativeLayout == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new CliNoSupportBinding((LinearLayout) rootView, container, closeRelativeLayout);
  }
}
