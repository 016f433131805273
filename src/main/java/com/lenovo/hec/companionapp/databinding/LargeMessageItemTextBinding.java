/*
 * Binds the large_message_item_text layout, whose root is itself the TextView, so the binding
 * exposes one view under two names.
 */
package com.lenovo.hec.companionapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lenovo.hec.companionapp.R;

public final class LargeMessageItemTextBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView tvPopupDialogMessage;

  private LargeMessageItemTextBinding(@NonNull TextView rootView,
      @NonNull TextView tvPopupDialogMessage) {
    this.rootView = rootView;
    this.tvPopupDialogMessage = tvPopupDialogMessage;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    // Returns the same object as tvPopupDialogMessage.
    return rootView;
  }

  @NonNull
  public static LargeMessageItemTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LargeMessageItemTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.large_message_item_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LargeMessageItemTextBinding bind(@NonNull View rootView) {
    // The annotation does not stop a null at run time, so this explicit check raises a
    // NullPointerException that names rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No lookup is made: tvPopupDialogMessage is rootView itself, so the root must be a TextView
    // or the cast throws ClassCastException.
    TextView tvPopupDialogMessage = (TextView) rootView;
    return new LargeMessageItemTextBinding((TextView) rootView, tvPopupDialogMessage);
  }
}
