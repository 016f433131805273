/*
 * Binds the feedback layout, exposing a share button and two text views over a ConstraintLayout
 * root. Both inflate overloads end in bind, which resolves the three children in order and throws
 * a NullPointerException naming the first one it cannot find.
 */
package com.lenovo.hec.companionapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lenovo.hec.companionapp.R;

public final class FeedbackBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnShareFeedback;

  /**
   * The field names follow the layout IDs textView and textView2 exactly, since bind looks the
   * views up by those IDs.
   */
  @NonNull
  public final TextView textView;

  @NonNull
  public final TextView textView2;

  private FeedbackBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnShareFeedback,
      @NonNull TextView textView, @NonNull TextView textView2) {
    this.rootView = rootView;
    this.btnShareFeedback = btnShareFeedback;
    this.textView = textView;
    this.textView2 = textView2;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FeedbackBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FeedbackBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passing parent while not attaching gives the root the parent's layout params yet keeps the
    // returned view as the feedback root; attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.feedback, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FeedbackBinding bind(@NonNull View rootView) {
    // Each lookup records its ID first so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.btn_share_feedback;
      // If the element with this ID is a view but not a Button, the assignment throws
      // ClassCastException rather than taking the missing-view path.
      Button btnShareFeedback = ViewBindings.findChildViewById(rootView, id);
      if (btnShareFeedback == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.textView2;
      TextView textView2 = ViewBindings.findChildViewById(rootView, id);
      if (textView2 == null) {
        break missingId;
      }

      return new FeedbackBinding((ConstraintLayout) rootView, btnShareFeedback, textView,
          textView2);
    }
    // id still holds the lookup that broke out, so the message names that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
