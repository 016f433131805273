/*
 * Holds the popup dialog layout's root ConstraintLayout and four required children: a close image,
 * a separator view, and message and title text views. Both inflate overloads lead into bind, which
 * finds each child by id and either returns a fully populated binding or throws. The fields are
 * final and set once by the private constructor, so a binding never changes after it is created.
 */
package com.lenovo.hec.companionapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lenovo.hec.companionapp.R;

public final class PopupDialogLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView ivPopupClose;

  @NonNull
  public final View popupTitleMessageSeparator;

  @NonNull
  public final TextView tvPopupDialogMessage;

  @NonNull
  public final TextView tvPopupDialogTitle;

  private PopupDialogLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView ivPopupClose, @NonNull View popupTitleMessageSeparator,
      @NonNull TextView tvPopupDialogMessage, @NonNull TextView tvPopupDialogTitle) {
    this.rootView = rootView;
    this.ivPopupClose = ivPopupClose;
    this.popupTitleMessageSeparator = popupTitleMessageSeparator;
    this.tvPopupDialogMessage = tvPopupDialogMessage;
    this.tvPopupDialogTitle = tvPopupDialogTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // The override narrows ViewBinding's View return type to ConstraintLayout, so callers get the
    // typed root without a cast.
    return rootView;
  }

  @NonNull
  public static PopupDialogLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root is inflated detached and gets no layout params derived from a
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupDialogLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build matching layout params; with false it
    // returns the inflated root itself, which is then attached by hand. attachToParent true needs
    // a non-null parent, because addView is called on it.
    View root = inflater.inflate(R.layout.popup_dialog_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupDialogLayoutBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the id of the first missing one is reported.
    int id;
    missingId: {
      // id is assigned before every lookup, so when a break leaves the block it still holds the id
      // of the view just found missing.
      id = R.id.iv_popup_close;
      AppCompatImageView ivPopupClose = ViewBindings.findChildViewById(rootView, id);
      if (ivPopupClose == null) {
        break missingId;
      }

      id = R.id.popup_title_message_separator;
      View popupTitleMessageSeparator = ViewBindings.findChildViewById(rootView, id);
      if (popupTitleMessageSeparator == null) {
        break missingId;
      }

      id = R.id.tv_popup_dialog_message;
      TextView tvPopupDialogMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvPopupDialogMessage == null) {
        break missingId;
      }

      id = R.id.tv_popup_dialog_title;
      TextView tvPopupDialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPopupDialogTitle == null) {
        break missingId;
      }

      return new PopupDialogLayoutBinding((ConstraintLayout) rootView, ivPopupClose,
          popupTitleMessageSeparator, tvPopupDialogMessage, tvPopupDialogTitle);
    }
    // If the title view is missing, the message reads "Missing required view with ID:
    // <package>:id/tv_popup_dialog_title".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
