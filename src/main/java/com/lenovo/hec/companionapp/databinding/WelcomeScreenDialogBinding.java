/*
 * Binds the five required views of the welcome_screen_dialog layout to public final fields under a
 * ScrollView root: a continue button, a banner image and three text views. inflate creates the
 * tree unattached, attaches it only on request and then delegates to bind. bind checks the views
 * in declaration order and throws on the first one missing, so callers get either a complete
 * binding or an exception that names the absent ID.
 */
package com.lenovo.hec.companionapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lenovo.hec.companionapp.R;

public final class WelcomeScreenDialogBinding implements ViewBinding {
  /**
   * Kept private and reached only through getRoot, which returns the concrete ScrollView type so
   * callers need no cast.
   */
  private final ScrollView rootView;

  public final AppCompatButton btnWelcomeScreenContinue;

  public final TextView endUserLicense;

  public final AppCompatImageView ivWelcomeScreenBanner;

  public final TextView lenovoPrivacyPolicy;

  public final TextView tvWelcomeScreenMessage;

  private WelcomeScreenDialogBinding(ScrollView rootView,
      AppCompatButton btnWelcomeScreenContinue, TextView endUserLicense,
      AppCompatImageView ivWelcomeScreenBanner, TextView lenovoPrivacyPolicy,
      TextView tvWelcomeScreenMessage) {
    this.rootView = rootView;
    this.btnWelcomeScreenContinue = btnWelcomeScreenContinue;
    this.endUserLicense = endUserLicense;
    this.ivWelcomeScreenBanner = ivWelcomeScreenBanner;
    this.lenovoPrivacyPolicy = lenovoPrivacyPolicy;
    this.tvWelcomeScreenMessage = tvWelcomeScreenMessage;
  }

  @Override
  public ScrollView getRoot() {
    return rootView;
  }

  public static WelcomeScreenDialogBinding inflate(LayoutInflater inflater) {
    // Inflating with no parent means the root's XML layout params are not resolved against any
    // container.
    return inflate(inflater, null, false);
  }

  public static WelcomeScreenDialogBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // false is passed so the inflater returns the new root instead of the parent; the attaching is
    // done by hand below.
    View root = inflater.inflate(R.layout.welcome_screen_dialog, parent, false);
    // parent must be non-null whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static WelcomeScreenDialogBinding bind(View rootView) {
    int id;
    // The labeled block gives every lookup one shared failure path, and id holds the last ID tried
    // whenever the block is left by break.
    missingId: {
      id = R.id.btn_welcome_screen_continue;
      // findChildViewById searches the tree under rootView. A view that has the right ID but a
      // different type fails with ClassCastException at this assignment.
      AppCompatButton btnWelcomeScreenContinue = ViewBindings.findChildViewById(rootView, id);
      if (btnWelcomeScreenContinue == null) {
        break missingId;
      }

      id = R.id.end_user_license;
      TextView endUserLicense = ViewBindings.findChildViewById(rootView, id);
      if (endUserLicense == null) {
        break missingId;
      }

      id = R.id.iv_welcome_screen_banner;
      AppCompatImageView ivWelcomeScreenBanner = ViewBindings.findChildViewById(rootView, id);
      if (ivWelcomeScreenBanner == null) {
        break missingId;
      }

      id = R.id.lenovo_privacy_policy;
      TextView lenovoPrivacyPolicy = ViewBindings.findChildViewById(rootView, id);
      if (lenovoPrivacyPolicy == null) {
        break missingId;
      }

      id = R.id.tv_welcome_screen_message;
      TextView tvWelcomeScreenMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvWelcomeScreenMessage == null) {
        break missingId;
      }

      // Reached only when all five lookups succeed; the cast requires the layout root to be a
      // ScrollView.
      return new WelcomeScreenDialogBinding((ScrollView) rootView, btnWelcomeScreenContinue,
          endUserLicense, ivWelcomeScreenBanner, lenovoPrivacyPolicy, tvWelcomeScreenMessage);
    }
    // getResourceName turns the numeric ID into its package:type/entry form for the message, so a
    // missing end_user_license gives a name ending in id/end_user_license.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
