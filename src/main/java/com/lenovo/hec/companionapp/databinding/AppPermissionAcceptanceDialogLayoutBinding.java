/*
 * Wraps the inflated permission-acceptance dialog layout and exposes its six child views as
 * fields, so callers need no repeated lookups. Both inflate overloads end in bind, which finds
 * every required child and throws a NullPointerException naming the first one it cannot find. The
 * constructor is private, so a binding exists only after all six lookups succeeded and every field
 * can be used without a null check.
 */
package com.lenovo.hec.companionapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lenovo.hec.companionapp.R;

public final class AppPermissionAcceptanceDialogLayoutBinding implements ViewBinding {
  /**
   * Kept private and reached through getRoot, which returns it as a ConstraintLayout; the cast in
   * bind is what guarantees that type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView agreeButton;

  @NonNull
  public final LinearLayout permissionAcceptanceDialogDesc;

  @NonNull
  public final View permissionAcceptanceDialogSeparator;

  @NonNull
  public final TextView permissionAcceptanceDialogTitle;

  @NonNull
  public final TextView permissionCancelButton;

  @NonNull
  public final View permissionSeparatorBetweenButton;

  private AppPermissionAcceptanceDialogLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView agreeButton, @NonNull LinearLayout permissionAcceptanceDialogDesc,
      @NonNull View permissionAcceptanceDialogSeparator,
      @NonNull TextView permissionAcceptanceDialogTitle, @NonNull TextView permissionCancelButton,
      @NonNull View permissionSeparatorBetweenButton) {
    this.rootView = rootView;
    this.agreeButton = agreeButton;
    this.permissionAcceptanceDialogDesc = permissionAcceptanceDialogDesc;
    this.permissionAcceptanceDialogSeparator = permissionAcceptanceDialogSeparator;
    this.permissionAcceptanceDialogTitle = permissionAcceptanceDialogTitle;
    this.permissionCancelButton = permissionCancelButton;
    this.permissionSeparatorBetweenButton = permissionSeparatorBetweenButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AppPermissionAcceptanceDialogLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root gets no layout params from a container and is not added
    // anywhere; placing getRoot() is left to the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AppPermissionAcceptanceDialogLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so its layout params apply to the root, but attaching is done by hand:
    // inflating with attach true would return the parent instead of the layout root that bind
    // needs. attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.app_permission_acceptance_dialog_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppPermissionAcceptanceDialogLayoutBinding bind(@NonNull View rootView) {
    // Each lookup records its ID first so that a missing view can be reported by name.
    int id;
    // Any failed lookup breaks out past the constructor call with id still holding that lookup's
    // ID; since lookups run in this order, if agree_button and the title were both absent only
    // agree_button is reported.
    missingId: {
      id = R.id.agree_button;
      TextView agreeButton = ViewBindings.findChildViewById(rootView, id);
      if (agreeButton == null) {
        break missingId;
      }

      id = R.id.permission_acceptance_dialog_desc;
      LinearLayout permissionAcceptanceDialogDesc = ViewBindings.findChildViewById(rootView, id);
      if (permissionAcceptanceDialogDesc == null) {
        break missingId;
      }

      id = R.id.permission_acceptance_dialog_separator;
      View permissionAcceptanceDialogSeparator = ViewBindings.findChildViewById(rootView, id);
      if (permissionAcceptanceDialogSeparator == null) {
        break missingId;
      }

      id = R.id.permission_acceptance_dialog_title;
      TextView permissionAcceptanceDialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (permissionAcceptanceDialogTitle == null) {
        break missingId;
      }

      id = R.id.permission_cancel_button;
      TextView permissionCancelButton = ViewBindings.findChildViewById(rootView, id);
      if (permissionCancelButton == null) {
        break missingId;
      }

      id = R.id.permission_separator_between_button;
      View permissionSeparatorBetweenButton = ViewBindings.findChildViewById(rootView, id);
      if (permissionSeparatorBetweenButton == null) {
        break missingId;
      }

      // The cast runs only after all child lookups succeed, so a root that is not a
      // ConstraintLayout surfaces as a ClassCastException here rather than as a missing-view
      // error.
      return new AppPermissionAcceptanceDialogLayoutBinding((ConstraintLayout) rootView,
          agreeButton, permissionAcceptanceDialogDesc, permissionAcceptanceDialogSeparator,
          permissionAcceptanceDialogTitle, permissionCancelButton, permissionSeparatorBetweenButton);
    }
    // Reached only through a break; getResourceName turns the int ID into a name of the form
    // package:id/entry for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
