/*
 * Binds the hint_popup layout, a FrameLayout root with one TextView child; inflate leads to bind,
 * which fails fast when the child is absent.
 */
package com.lenovo.hec.companionapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lenovo.hec.companionapp.R;

public final class HintPopupBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView tvHintPopupText;

  private HintPopupBinding(@NonNull FrameLayout rootView, @NonNull TextView tvHintPopupText) {
    this.rootView = rootView;
    this.tvHintPopupText = tvHintPopupText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HintPopupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HintPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching, so it returns the inflated FrameLayout. The parent,
    // when given, only lends layout parameters, and attaching requires it to be non-null.
    View root = inflater.inflate(R.layout.hint_popup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HintPopupBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.tv_hint_popup_text;
      // A view with this id but a class other than TextView makes the assignment throw
      // ClassCastException instead of breaking out.
      TextView tvHintPopupText = ViewBindings.findChildViewById(rootView, id);
      if (tvHintPopupText == null) {
        break missingId;
      }

      return new HintPopupBinding((FrameLayout) rootView, tvHintPopupText);
    }
    // tv_hint_popup_text is the one id looked up, so the message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
