/*
 * Binds the activity_receive_file_dialog layout, rooted in a LinearLayout, to five typed child
 * views. inflate builds the tree and passes its root to bind, which looks up each id in turn and
 * calls the private constructor only when all five are present. A missing id ends binding with a
 * NullPointerException naming it.
 */
package com.lenovo.hec.companionapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lenovo.hec.companionapp.R;

public final class ActivityReceiveFileDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivSendType;

  @NonNull
  public final TextView receiveFileAcceptText;

  @NonNull
  public final TextView receiveFileRefuseText;

  @NonNull
  public final TextView receiveFileTitleText;

  /**
   * Typed as RelativeLayout, while ivSendType is an ImageView; bind casts to these classes, so
   * changing either element's class in the layout breaks binding.
   */
  @NonNull
  public final RelativeLayout rlSendType;

  private ActivityReceiveFileDialogBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivSendType, @NonNull TextView receiveFileAcceptText,
      @NonNull TextView receiveFileRefuseText, @NonNull TextView receiveFileTitleText,
      @NonNull RelativeLayout rlSendType) {
    this.rootView = rootView;
    this.ivSendType = ivSendType;
    this.receiveFileAcceptText = receiveFileAcceptText;
    this.receiveFileRefuseText = receiveFileRefuseText;
    this.receiveFileTitleText = receiveFileTitleText;
    this.rlSendType = rlSendType;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityReceiveFileDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityReceiveFileDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params; attachToParent true with a null parent throws
    // NullPointerException on the next lines.
    View root = inflater.inflate(R.layout.activity_receive_file_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityReceiveFileDialogBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id left for the error below.
    int id;
    missingId: {
      // Lookups run in declaration order, so if both iv_send_type and rl_send_type were absent the
      // error would name iv_send_type.
      id = R.id.iv_send_type;
      ImageView ivSendType = ViewBindings.findChildViewById(rootView, id);
      if (ivSendType == null) {
        break missingId;
      }

      id = R.id.receive_file_accept_text;
      TextView receiveFileAcceptText = ViewBindings.findChildViewById(rootView, id);
      if (receiveFileAcceptText == null) {
        break missingId;
      }

      id = R.id.receive_file_refuse_text;
      TextView receiveFileRefuseText = ViewBindings.findChildViewById(rootView, id);
      if (receiveFileRefuseText == null) {
        break missingId;
      }

      id = R.id.receive_file_title_text;
      TextView receiveFileTitleText = ViewBindings.findChildViewById(rootView, id);
      if (receiveFileTitleText == null) {
        break missingId;
      }

      id = R.id.rl_send_type;
      RelativeLayout rlSendType = ViewBindings.findChildViewById(rootView, id);
      if (rlSendType == null) {
        break missingId;
      }

      // The root cast requires the layout's top element to be a LinearLayout.
      return new ActivityReceiveFileDialogBinding((LinearLayout) rootView, ivSendType,
          receiveFileAcceptText, receiveFileRefuseText, receiveFileTitleText, rlSendType);
    }
    // Only reached via break; the message gives the resource name of the id held at that point.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
