/*
 * Binds the stop_extend_screen_layout tree: a LinearLayout root holding a close Button, an info
 * ImageView and an info TextView. inflate creates the tree and passes it to bind. bind resolves
 * the three children by id and either builds an immutable binding or throws, naming the first id
 * it could not find.
 */
package com.lenovo.hec.companionapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lenovo.hec.companionapp.R;

public final class StopExtendScreenLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * A plain Button, unlike the AppCompatButton fields of the prompt and styled dialog bindings.
   */
  @NonNull
  public final Button closeBtn;

  @NonNull
  public final ImageView infoImage;

  @NonNull
  public final TextView tvStopExtendInfo;

  private StopExtendScreenLayoutBinding(@NonNull LinearLayout rootView, @NonNull Button closeBtn,
      @NonNull ImageView infoImage, @NonNull TextView tvStopExtendInfo) {
    this.rootView = rootView;
    this.closeBtn = closeBtn;
    this.infoImage = infoImage;
    this.tvStopExtendInfo = tvStopExtendInfo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // The override returns LinearLayout, so callers need no cast to use layout-specific methods.
    return rootView;
  }

  @NonNull
  public static StopExtendScreenLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): the root is neither parented nor attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StopExtendScreenLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is never delegated to the inflater. A true attachToParent adds the root manually
    // and so needs a non-null parent.
    View root = inflater.inflate(R.layout.stop_extend_screen_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StopExtendScreenLayoutBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the id of the first missing one is reported.
    int id;
    missingId: {
      // The close button is checked first, then the image, then the text. A layout missing only
      // the text view passes two lookups before breaking.
      id = R.id.close_btn;
      Button closeBtn = ViewBindings.findChildViewById(rootView, id);
      if (closeBtn == null) {
        break missingId;
      }

      id = R.id.info_image;
      ImageView infoImage = ViewBindings.findChildViewById(rootView, id);
      if (infoImage == null) {
        break missingId;
      }

      id = R.id.tv_stop_extend_info;
      TextView tvStopExtendInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvStopExtendInfo == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a LinearLayout.
      return new StopExtendScreenLayoutBinding((LinearLayout) rootView, closeBtn, infoImage,
          tvStopExtendInfo);
    }
    // Converts the failing id to its resource name so the message is readable rather than a raw
    // integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
