/*
 * Binds the popup dialog lazy layout: its root ConstraintLayout plus a close image, a separator, a
 * title text view and a RecyclerView list, each kept in a final field. A binding can only be
 * obtained through the static inflate overloads or bind; inflate creates the view tree and passes
 * it to bind, which checks every child before construction. Where the popup dialog binding above
 * holds a message text view, this layout has a RecyclerView.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lenovo.hec.companionapp.R;

public final class PopupDialogLazyLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView ivPopupClose;

  @NonNull
  public final View popupTitleMessageSeparator;

  @NonNull
  public final TextView tvPopupDialogTitle;

  @NonNull
  public final RecyclerView tvPopupList;

  private PopupDialogLazyLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView ivPopupClose, @NonNull View popupTitleMessageSeparator,
      @NonNull TextView tvPopupDialogTitle, @NonNull RecyclerView tvPopupList) {
    this.rootView = rootView;
    this.ivPopupClose = ivPopupClose;
    this.popupTitleMessageSeparator = popupTitleMessageSeparator;
    this.tvPopupDialogTitle = tvPopupDialogTitle;
    this.tvPopupList = tvPopupList;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupDialogLazyLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for a detached root: no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupDialogLazyLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The returned view is the layout root, not the parent, because attachment is left to the
    // addView below. A true flag therefore requires a non-null parent.
    View root = inflater.inflate(R.layout.popup_dialog_lazy_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupDialogLazyLayoutBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the id of the first missing one is reported.
    int id;
    missingId: {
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

      id = R.id.tv_popup_dialog_title;
      TextView tvPopupDialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPopupDialogTitle == null) {
        break missingId;
      }

      id = R.id.tv_popup_list;
      // The generic lookup is cast to the assignment's type. If the view with this id is not a
      // RecyclerView, a ClassCastException is thrown here and the code does not break out of the
      // block.
      RecyclerView tvPopupList = ViewBindings.findChildViewById(rootView, id);
      if (tvPopupList == null) {
        break missingId;
      }

      // Requires the layout root to be a ConstraintLayout; any other root type makes this cast
      // throw.
      return new PopupDialogLazyLayoutBinding((ConstraintLayout) rootView, ivPopupClose,
          popupTitleMessageSeparator, tvPopupDialogTitle, tvPopupList);
    }
    // Reached only through a break, with id naming the first child that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
