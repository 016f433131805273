/*
 * Inflates fragment_welcome0 and wraps its ScrollView root; the layout's children are not bound,
 * so callers get only the root.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.motorola.readyfor.plugin.appstreaming.R;

/**
 * No child views are held, so bind cannot fail on a missing id; the only failures are a null root
 * or a root that is not a ScrollView.
 */
public final class WelcomeBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  private WelcomeBinding(@NonNull ScrollView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static WelcomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WelcomeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_welcome0, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WelcomeBinding bind(@NonNull View rootView) {
    // Needed because the cast below would let null through.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new WelcomeBinding((ScrollView) rootView);
  }
}
