/*
 * Inflates a screen whose root is a CoordinatorLayout and exposes its required child views, plus
 * the root itself under a second field. Both inflate overloads build the view tree and pass it to
 * bind. bind looks up five children by id in a fixed order and throws on the first one that is
 * absent. The coordinator field is not looked up: it is the root view cast, so it and getRoot
 * return the same object.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.motorola.readyfor.plugin.appstreaming.R;

public final class FileReceiveProgressBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final FrameLayout closeFl;

  @NonNull
  public final LinearLayout contentView;

  /**
   * Same object as the root returned by getRoot, not a separate child.
   */
  @NonNull
  public final CoordinatorLayout coordinator;

  @NonNull
  public final TextView openFolderTv;

  @NonNull
  public final RecyclerView receiveProgressRv;

  @NonNull
  public final TextView titleTv;

  private FileReceiveProgressBinding(@NonNull CoordinatorLayout rootView,
      @NonNull FrameLayout closeFl, @NonNull LinearLayout contentView,
      @NonNull CoordinatorLayout coordinator, @NonNull TextView openFolderTv,
      @NonNull RecyclerView receiveProgressRv, @NonNull TextView titleTv) {
    this.rootView = rootView;
    this.closeFl = closeFl;
    this.contentView = contentView;
    this.coordinator = coordinator;
    this.openFolderTv = openFolderTv;
    this.receiveProgressRv = receiveProgressRv;
    this.titleTv = titleTv;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FileReceiveProgressBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FileReceiveProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach false with a parent gives the root layout params from the parent's type without
    // adding it; when attachToParent is true, parent must be non-null for addView.
    View root = inflater.inflate(R.layout.activity_file_receive_progress, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FileReceiveProgressBinding bind(@NonNull View rootView) {
    // A missing child breaks out with its id kept for the error below.
    int id;
    missingId: {
      id = R.id.close_fl;
      FrameLayout closeFl = ViewBindings.findChildViewById(rootView, id);
      if (closeFl == null) {
        break missingId;
      }

      id = R.id.content_view;
      LinearLayout contentView = ViewBindings.findChildViewById(rootView, id);
      if (contentView == null) {
        break missingId;
      }

      // The cast runs after closeFl and contentView are found, so a root that is not a
      // CoordinatorLayout fails here with ClassCastException rather than with the missing-view
      // error; id is not changed, since no lookup is made.
      CoordinatorLayout coordinator = (CoordinatorLayout) rootView;

      id = R.id.openFolderTv;
      TextView openFolderTv = ViewBindings.findChildViewById(rootView, id);
      if (openFolderTv == null) {
        break missingId;
      }

      id = R.id.receiveProgressRv;
      RecyclerView receiveProgressRv = ViewBindings.findChildViewById(rootView, id);
      if (receiveProgressRv == null) {
        break missingId;
      }

      id = R.id.titleTv;
      TextView titleTv = ViewBindings.findChildViewById(rootView, id);
      if (titleTv == null) {
        break missingId;
      }

      return new FileReceiveProgressBinding((CoordinatorLayout) rootView, closeFl, contentView,
          coordinator, openFolderTv, receiveProgressRv, titleTv);
    }
    // Reached only through a break; id names the first missing child in lookup order, e.g.
    // openFolderTv if it and titleTv are both absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
