/*
 * Binds one row of the opened-apps list. inflate builds the row from its layout and passes the
 * root to bind, which resolves the icon, the name and the close area and returns them together
 * with the root. Only the three-argument inflate exists, so callers must supply the parent and the
 * attach choice.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.motorola.readyfor.plugin.appstreaming.R;

public final class OpenedAppListItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView appIcon;

  @NonNull
  public final TextView appName;

  @NonNull
  public final RelativeLayout closeApp;

  private OpenedAppListItemBinding(@NonNull RelativeLayout rootView, @NonNull ImageView appIcon,
      @NonNull TextView appName, @NonNull RelativeLayout closeApp) {
    this.rootView = rootView;
    this.appIcon = appIcon;
    this.appName = appName;
    this.closeApp = closeApp;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OpenedAppListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater size the row from the parent's
    // layout params without adding it. When attachToParent is true the row is added right after,
    // which requires parent to be non-null.
    View root = inflater.inflate(R.layout.view_opened_app_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OpenedAppListItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.appIconImg;
      ImageView appIcon = ViewBindings.findChildViewById(rootView, id);
      if (appIcon == null) {
        break missingId;
      }

      id = R.id.appNameTv;
      TextView appName = ViewBindings.findChildViewById(rootView, id);
      if (appName == null) {
        break missingId;
      }

      id = R.id.closeApp;
      RelativeLayout closeApp = ViewBindings.findChildViewById(rootView, id);
      if (closeApp == null) {
        break missingId;
      }

      return new OpenedAppListItemBinding((RelativeLayout) rootView, appIcon, appName, closeApp);
    }
    // Reached only through a break. getResourceName turns the failed id into a readable resource
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
