/*
 * Binds the prompt_layout view tree: a ConstraintLayout root with title and description text
 * views, a separator view, and skip and update AppCompatButtons. The inflate overloads create the
 * tree and delegate to bind. bind checks the five children in a fixed order and builds the binding
 * only when every one is present; otherwise it throws. All references are final, so one binding
 * stays tied to one inflated tree.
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

public final class PromptLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView promptDialogDesc;

  @NonNull
  public final View promptDialogSeparator;

  @NonNull
  public final TextView promptDialogTitle;

  /**
   * AppCompatButton rather than a plain Button, so the lookup in bind casts the view to that
   * class.
   */
  @NonNull
  public final AppCompatButton skipButton;

  @NonNull
  public final AppCompatButton updateButton;

  private PromptLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView promptDialogDesc, @NonNull View promptDialogSeparator,
      @NonNull TextView promptDialogTitle, @NonNull AppCompatButton skipButton,
      @NonNull AppCompatButton updateButton) {
    this.rootView = rootView;
    this.promptDialogDesc = promptDialogDesc;
    this.promptDialogSeparator = promptDialogSeparator;
    this.promptDialogTitle = promptDialogTitle;
    this.skipButton = skipButton;
    this.updateButton = updateButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the ConstraintLayout root; callers typically pass it to whatever host displays this
    // layout.
    return rootView;
  }

  @NonNull
  public static PromptLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attachment, so the root comes back detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PromptLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. The root is returned unattached and is attached
    // afterwards, only when the flag is true; that path requires a non-null parent.
    View root = inflater.inflate(R.layout.prompt_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PromptLayoutBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the id of the first missing one is reported.
    int id;
    missingId: {
      // Order is description, separator, title, skip, update. With the title and update button
      // both missing, the error names prompt_dialog_title.
      id = R.id.prompt_dialog_desc;
      TextView promptDialogDesc = ViewBindings.findChildViewById(rootView, id);
      if (promptDialogDesc == null) {
        break missingId;
      }

      id = R.id.prompt_dialog_separator;
      View promptDialogSeparator = ViewBindings.findChildViewById(rootView, id);
      if (promptDialogSeparator == null) {
        break missingId;
      }

      id = R.id.prompt_dialog_title;
      TextView promptDialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (promptDialogTitle == null) {
        break missingId;
      }

      id = R.id.skip_button;
      AppCompatButton skipButton = ViewBindings.findChildViewById(rootView, id);
      if (skipButton == null) {
        break missingId;
      }

      id = R.id.update_button;
      // A view with this id that is not an AppCompatButton causes a ClassCastException at this
      // assignment, not a missing-view error.
      AppCompatButton updateButton = ViewBindings.findChildViewById(rootView, id);
      if (updateButton == null) {
        break missingId;
      }

      // Casting the root requires the layout's top-level element to be a ConstraintLayout.
      return new PromptLayoutBinding((ConstraintLayout) rootView, promptDialogDesc,
          promptDialogSeparator, promptDialogTitle, skipButton, updateButton);
    }
    // id still holds the last value assigned before the break, which is the missing view's id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
