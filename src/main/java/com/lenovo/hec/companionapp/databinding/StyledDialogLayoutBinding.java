/*
 * Binds the styled_dialog_layout tree: a ConstraintLayout root with cancel and OK
 * AppCompatButtons, a separator view, and message and title text views. All instances come through
 * inflate, which delegates to bind, or through bind directly. bind resolves five ids in a fixed
 * order and returns a binding only when all five resolve; otherwise it throws with the first
 * missing id's name. Fields are final and never reassigned, so each binding reflects one inflated
 * tree.
 */
package com.lenovo.hec.companionapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lenovo.hec.companionapp.R;

public final class StyledDialogLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton styledDialogButtonCancel;

  @NonNull
  public final AppCompatButton styledDialogButtonOk;

  /**
   * Typed as plain View, so any view class under this id satisfies the lookup.
   */
  @NonNull
  public final View styledDialogTitleMessageSeparator;

  @NonNull
  public final TextView tvStyledDialogMessage;

  @NonNull
  public final TextView tvStyledDialogTitle;

  /**
   * Private, so bind is the only place that constructs a binding, and it does so only after all
   * five views are non-null.
   */
  private StyledDialogLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton styledDialogButtonCancel,
      @NonNull AppCompatButton styledDialogButtonOk,
      @NonNull View styledDialogTitleMessageSeparator, @NonNull TextView tvStyledDialogMessage,
      @NonNull TextView tvStyledDialogTitle) {
    this.rootView = rootView;
    this.styledDialogButtonCancel = styledDialogButtonCancel;
    this.styledDialogButtonOk = styledDialogButtonOk;
    this.styledDialogTitleMessageSeparator = styledDialogTitleMessageSeparator;
    this.tvStyledDialogMessage = tvStyledDialogMessage;
    this.tvStyledDialogTitle = tvStyledDialogTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Covariant override: ViewBinding declares View, this returns the ConstraintLayout itself.
    return rootView;
  }

  @NonNull
  public static StyledDialogLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience for a detached root with no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StyledDialogLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attach false the inflater returns the layout root, not the parent. When the flag is
    // true, the following addView dereferences parent, so parent must not be null.
    View root = inflater.inflate(R.layout.styled_dialog_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StyledDialogLayoutBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the id of the first missing one is reported.
    int id;
    missingId: {
      // Cancel is looked up before OK. If both buttons are missing, the exception names
      // styled_dialog_button_cancel.
      id = R.id.styled_dialog_button_cancel;
      AppCompatButton styledDialogButtonCancel = ViewBindings.findChildViewById(rootView, id);
      if (styledDialogButtonCancel == null) {
        break missingId;
      }

      id = R.id.styled_dialog_button_ok;
      AppCompatButton styledDialogButtonOk = ViewBindings.findChildViewById(rootView, id);
      if (styledDialogButtonOk == null) {
        break missingId;
      }

      id = R.id.styled_dialog_title_message_separator;
      View styledDialogTitleMessageSeparator = ViewBindings.findChildViewById(rootView, id);
      if (styledDialogTitleMessageSeparator == null) {
        break missingId;
      }

      id = R.id.tv_styled_dialog_message;
      TextView tvStyledDialogMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvStyledDialogMessage == null) {
        break missingId;
      }

      id = R.id.tv_styled_dialog_title;
      TextView tvStyledDialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvStyledDialogTitle == null) {
        break missingId;
      }

      // The layout root must be a ConstraintLayout for this cast to succeed.
      return new StyledDialogLayoutBinding((ConstraintLayout) rootView, styledDialogButtonCancel,
          styledDialogButtonOk, styledDialogTitleMessageSeparator, tvStyledDialogMessage,
          tvStyledDialogTitle);
    }
    // Only reachable through a break, which leaves id set to the view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
