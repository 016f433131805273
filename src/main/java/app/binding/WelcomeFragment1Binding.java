/*
 * Binds a simple text page with a title and a description inside a ScrollView. inflate builds the
 * tree and passes the root to bind. bind requires both text views and throws an exception that
 * names the first absent ID.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.motorola.readyfor.plugin.appstreaming.R;

public final class WelcomeFragment1Binding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView desTv;

  @NonNull
  public final TextView titleTv;
  /**
   * The same views under the names the callers use.
   */
  @NonNull
  public final TextView description;

  private WelcomeFragment1Binding(@NonNull ScrollView rootView, @NonNull TextView desTv,
      @NonNull TextView titleTv) {
    this.rootView = rootView;
    // description and desTv are the same TextView object, so setting text through either name
    // changes the one view. titleTv has no alias.
    this.description = desTv;
    this.desTv = desTv;
    this.titleTv = titleTv;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static WelcomeFragment1Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WelcomeFragment1Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so inflate returns the layout root itself, which bind casts to
    // ScrollView. A true attachToParent then requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_welcome1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WelcomeFragment1Binding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.desTv;
      TextView desTv = ViewBindings.findChildViewById(rootView, id);
      if (desTv == null) {
        break missingId;
      }

      id = R.id.titleTv;
      TextView titleTv = ViewBindings.findChildViewById(rootView, id);
      if (titleTv == null) {
        break missingId;
      }

      return new WelcomeFragment1Binding((ScrollView) rootView, desTv, titleTv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
