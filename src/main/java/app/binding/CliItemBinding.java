/*
 * Inflates or wraps an item layout whose root is a FrameLayout and keeps direct references to its
 * four required child views. Both inflate overloads pass the new view to bind. bind checks each
 * child in a fixed order and either returns a binding with every field set or throws naming the
 * first id it could not find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.motorola.readyfor.plugin.appstreaming.R;

public final class CliItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView arrowNext;

  @NonNull
  public final CardView iconCv;

  @NonNull
  public final ImageView itemIconIv;

  @NonNull
  public final TextView itemNameTv;

  /**
   * Private, so every instance comes from bind, which has already found all four views.
   */
  private CliItemBinding(@NonNull FrameLayout rootView, @NonNull ImageView arrowNext,
      @NonNull CardView iconCv, @NonNull ImageView itemIconIv, @NonNull TextView itemNameTv) {
    this.rootView = rootView;
    this.arrowNext = arrowNext;
    this.iconCv = iconCv;
    this.itemIconIv = itemIconIv;
    this.itemNameTv = itemNameTv;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CliItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CliItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent is passed with attach set to false, so the inflater can give the root layout
    // params from the parent without adding it; attaching happens separately below.
    View root = inflater.inflate(R.layout.layout_cli_item, parent, false);
    // When attachToParent is true the parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CliItemBinding bind(@NonNull View rootView) {
    // A missing child breaks out with its id kept for the error below.
    int id;
    missingId: {
      id = R.id.arrow_next;
      ImageView arrowNext = ViewBindings.findChildViewById(rootView, id);
      if (arrowNext == null) {
        break missingId;
      }

      id = R.id.iconCv;
      CardView iconCv = ViewBindings.findChildViewById(rootView, id);
      if (iconCv == null) {
        break missingId;
      }

      id = R.id.itemIconIv;
      ImageView itemIconIv = ViewBindings.findChildViewById(rootView, id);
      if (itemIconIv == null) {
        break missingId;
      }

      id = R.id.itemNameTv;
      TextView itemNameTv = ViewBindings.findChildViewById(rootView, id);
      if (itemNameTv == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a FrameLayout, and it runs only
      // after all four children are found.
      return new CliItemBinding((FrameLayout) rootView, arrowNext, iconCv, itemIconIv, itemNameTv);
    }
    // Reached only through a break, so id holds the first missing view's id; if arrow_next and
    // itemNameTv are both absent, arrow_next is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
