/*
 * Binds the pricacy_policy_user_license layout, whose root is a LinearLayout. It exposes seven
 * required children: accept and close buttons, a RadioButton named checkbox, three text views and
 * a nested LinearLayout named radioButtonContent. Instances come only from inflate or bind. bind
 * resolves the seven ids in field order and stops at the first one it cannot find. After
 * construction every field is final and non-null, so callers can use them without checks.
 */
package com.lenovo.hec.companionapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lenovo.hec.companionapp.R;

public final class PricacyPolicyUserLicenseBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button acceptButton;

  /**
   * Typed as RadioButton, matching the cast in bind. Code that expects a CheckBox here will not
   * compile.
   */
  @NonNull
  public final RadioButton checkbox;

  @NonNull
  public final Button closeButton;

  @NonNull
  public final TextView fsLenovoLicensingAgreementContent;

  @NonNull
  public final TextView fsLenovoPrivacyContent;

  @NonNull
  public final TextView fsPrivacy;

  /**
   * A nested LinearLayout found by id under the root. It is a separate view from the root
   * LinearLayout that getRoot returns.
   */
  @NonNull
  public final LinearLayout radioButtonContent;

  private PricacyPolicyUserLicenseBinding(@NonNull LinearLayout rootView,
      @NonNull Button acceptButton, @NonNull RadioButton checkbox, @NonNull Button closeButton,
      @NonNull TextView fsLenovoLicensingAgreementContent, @NonNull TextView fsLenovoPrivacyContent,
      @NonNull TextView fsPrivacy, @NonNull LinearLayout radioButtonContent) {
    this.rootView = rootView;
    this.acceptButton = acceptButton;
    this.checkbox = checkbox;
    this.closeButton = closeButton;
    this.fsLenovoLicensingAgreementContent = fsLenovoLicensingAgreementContent;
    this.fsLenovoPrivacyContent = fsLenovoPrivacyContent;
    this.fsPrivacy = fsPrivacy;
    this.radioButtonContent = radioButtonContent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the root as a LinearLayout, narrowing ViewBinding's View return type.
    return rootView;
  }

  @NonNull
  public static PricacyPolicyUserLicenseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PricacyPolicyUserLicenseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent without attaching gives the root correct layout params.
    // Attachment, when requested, happens through addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.pricacy_policy_user_license, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PricacyPolicyUserLicenseBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the id of the first missing one is reported.
    int id;
    // Lookups run in field order. If both checkbox and close_button are absent, the exception
    // names checkbox, because it is checked first and the block is left at once.
    missingId: {
      id = R.id.accept_button;
      Button acceptButton = ViewBindings.findChildViewById(rootView, id);
      if (acceptButton == null) {
        break missingId;
      }

      id = R.id.checkbox;
      RadioButton checkbox = ViewBindings.findChildViewById(rootView, id);
      if (checkbox == null) {
        break missingId;
      }

      id = R.id.close_button;
      Button closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.fs_lenovo_licensing_agreement_content;
      TextView fsLenovoLicensingAgreementContent = ViewBindings.findChildViewById(rootView, id);
      if (fsLenovoLicensingAgreementContent == null) {
        break missingId;
      }

      id = R.id.fs_lenovo_privacy_content;
      TextView fsLenovoPrivacyContent = ViewBindings.findChildViewById(rootView, id);
      if (fsLenovoPrivacyContent == null) {
        break missingId;
      }

      id = R.id.fs_privacy;
      TextView fsPrivacy = ViewBindings.findChildViewById(rootView, id);
      if (fsPrivacy == null) {
        break missingId;
      }

      id = R.id.radio_button_content;
      LinearLayout radioButtonContent = ViewBindings.findChildViewById(rootView, id);
      if (radioButtonContent == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new PricacyPolicyUserLicenseBinding((LinearLayout) rootView, acceptButton, checkbox,
          closeButton, fsLenovoLicensingAgreementContent, fsLenovoPrivacyContent, fsPrivacy,
          radioButtonContent);
    }
    // getResourceName turns the failing integer id back into its readable package:id/name form for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
