/*
 * Wraps a confirmation dialog layout that is already inflated; only bind is offered, with no
 * inflate. bind looks up five required child views in a fixed order and passes them to the private
 * constructor. The constructor stores each one under its own field and also under one or two extra
 * names. Every alias holds the same view object, so text, visibility or listeners set through one
 * name show through all its aliases.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.motorola.readyfor.plugin.appstreaming.R;

public final class ConfirmDialogBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final LinearLayout contentView;

  @NonNull
  public final TextView detail;

  @NonNull
  public final TextView no;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView yes;
  /**
   * The same views under the names the callers use.
   */
  @NonNull
  public final TextView acceptBtn;

  @NonNull
  public final TextView yesTv;

  @NonNull
  public final TextView denyBtn;

  @NonNull
  public final TextView noTv;

  @NonNull
  public final TextView titleTv;

  @NonNull
  public final TextView trustText;

  @NonNull
  public final TextView desTv;

  private ConfirmDialogBinding(@NonNull CoordinatorLayout rootView,
      @NonNull LinearLayout contentView, @NonNull TextView detail, @NonNull TextView no,
      @NonNull TextView title, @NonNull TextView yes) {
    this.rootView = rootView;
    // Example: yes is also acceptBtn and yesTv, no is also denyBtn and noTv, detail is also
    // trustText and desTv, and title is also titleTv only. contentView has no alias.
    this.acceptBtn = yes;
    this.yesTv = yes;
    this.denyBtn = no;
    this.noTv = no;
    this.titleTv = title;
    this.trustText = detail;
    this.desTv = detail;
    this.contentView = contentView;
    this.detail = detail;
    this.no = no;
    this.title = title;
    this.yes = yes;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ConfirmDialogBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets any failed lookup jump to the throw below. id still holds the ID that
    // failed, so the message names the first missing view in lookup order.
    missingId: {
      id = R.id.content_view;
      LinearLayout contentView = ViewBindings.findChildViewById(rootView, id);
      if (contentView == null) {
        break missingId;
      }

      id = R.id.detail;
      TextView detail = ViewBindings.findChildViewById(rootView, id);
      if (detail == null) {
        break missingId;
      }

      id = R.id.no;
      TextView no = ViewBindings.findChildViewById(rootView, id);
      if (no == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.yes;
      TextView yes = ViewBindings.findChildViewById(rootView, id);
      if (yes == null) {
        break missingId;
      }

      // The root is cast without a check, so a root that is not a CoordinatorLayout throws
      // ClassCastException even when every child was found.
      return new ConfirmDialogBinding((CoordinatorLayout) rootView, contentView, detail, no, title,
          yes);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
