/*
 * Binds a RelativeLayout-rooted layout to its two TextViews, msgString and okTv. The inflate
 * overloads create the tree from activity_notify_dialog and call bind, which finds both children
 * and throws if either one is absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.motorola.readyfor.plugin.appstreaming.R;

public final class NotifyDialogBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView msgString;

  @NonNull
  public final TextView okTv;

  private NotifyDialogBinding(@NonNull RelativeLayout rootView, @NonNull TextView msgString,
      @NonNull TextView okTv) {
    this.rootView = rootView;
    this.msgString = msgString;
    this.okTv = okTv;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NotifyDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NotifyDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is forced to false so that the inflater returns the inflated root rather than parent.
    // Attaching is then done below, only on request, and parent must not be null in that case.
    View root = inflater.inflate(R.layout.activity_notify_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NotifyDialogBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its resource name.
    int id;
    missingId: {
      // msgString is checked first, so when both views are absent the message names msgString.
      id = R.id.msgString;
      TextView msgString = ViewBindings.findChildViewById(rootView, id);
      if (msgString == null) {
        break missingId;
      }

      id = R.id.okTv;
      TextView okTv = ViewBindings.findChildViewById(rootView, id);
      if (okTv == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the supplied root is not a RelativeLayout.
      return new NotifyDialogBinding((RelativeLayout) rootView, msgString, okTv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
