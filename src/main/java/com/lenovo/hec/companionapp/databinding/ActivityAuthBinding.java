/*
 * Binds the activity_auth layout to typed fields for its ScrollView root and twenty child views.
 * Callers either inflate the layout, optionally adding it to a parent, or pass an already inflated
 * root to bind. Both paths end in bind, which looks up every child by id in a fixed order and
 * calls the private constructor only when all of them are found. The first absent id stops the
 * lookups and is reported by resource name in a NullPointerException, so a returned binding has no
 * null fields.
 */
package com.lenovo.hec.companionapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lenovo.hec.companionapp.R;

public final class ActivityAuthBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which narrows the ViewBinding return type to
   * ScrollView.
   */
  private final ScrollView rootView;

  public final ImageView banner;

  public final CheckBox cbxPrivacyPolicy;

  public final ConstraintLayout clPrivacyPolicy;

  public final TextView endUserLicense;

  public final TextView gettingStarted;

  public final ConstraintLayout gettingStartedPanel;

  public final TextView introText;

  public final ImageView ivHec;

  public final ImageView ivStep1;

  public final ImageView ivStep2;

  public final TextView loading;

  public final AppCompatButton login;

  public final TextView privacyPolicy;

  public final ProgressBar progress;

  public final ConstraintLayout progressLayout;

  public final TextView tvReadPrivacyPolicy;

  public final TextView tvStep1;

  public final TextView tvStep1Content;

  public final TextView tvStep2;

  public final TextView tvStep2Content;

  /**
   * Private, so instances come only from bind after every view has been checked for null.
   * Arguments are positional, so adding a field means changing this list and the call in bind in
   * the same order.
   */
  private ActivityAuthBinding(ScrollView rootView, ImageView banner,
      CheckBox cbxPrivacyPolicy, ConstraintLayout clPrivacyPolicy,
      TextView endUserLicense, TextView gettingStarted,
      ConstraintLayout gettingStartedPanel, TextView introText,
      ImageView ivHec, ImageView ivStep1, ImageView ivStep2,
      TextView loading, AppCompatButton login, TextView privacyPolicy,
      ProgressBar progress, ConstraintLayout progressLayout,
      TextView tvReadPrivacyPolicy, TextView tvStep1,
      TextView tvStep1Content, TextView tvStep2, TextView tvStep2Content) {
    this.rootView = rootView;
    this.banner = banner;
    this.cbxPrivacyPolicy = cbxPrivacyPolicy;
    this.clPrivacyPolicy = clPrivacyPolicy;
    this.endUserLicense = endUserLicense;
    this.gettingStarted = gettingStarted;
    this.gettingStartedPanel = gettingStartedPanel;
    this.introText = introText;
    this.ivHec = ivHec;
    this.ivStep1 = ivStep1;
    this.ivStep2 = ivStep2;
    this.loading = loading;
    this.login = login;
    this.privacyPolicy = privacyPolicy;
    this.progress = progress;
    this.progressLayout = progressLayout;
    this.tvReadPrivacyPolicy = tvReadPrivacyPolicy;
    this.tvStep1 = tvStep1;
    this.tvStep1Content = tvStep1Content;
    this.tvStep2 = tvStep2;
    this.tvStep2Content = tvStep2Content;
  }

  @Override
  public ScrollView getRoot() {
    return rootView;
  }

  public static ActivityAuthBinding inflate(LayoutInflater inflater) {
    // With a null parent, the inflater has no container to resolve the layout root's layout
    // parameters against.
    return inflate(inflater, null, false);
  }

  public static ActivityAuthBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Always inflated with attachToParent false, so the returned view is the layout root rather
    // than the parent, while a given parent can still supply LayoutParams for it. When
    // attachToParent is true, parent must be non-null because addView is called on it.
    View root = inflater.inflate(R.layout.activity_auth, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any view tree that contains these ids, for example one inflated elsewhere. The root
   * must be a ScrollView, or the cast before construction throws ClassCastException.
   */
  public static ActivityAuthBinding bind(View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    // Leaving this block by break skips the return and reaches the error path with id still
    // holding the lookup that failed. If banner is found but cbx_privacy_policy is not, id is
    // R.id.cbx_privacy_policy at exit and the message names that resource. The ids after it are
    // never checked.
    missingId: {
      id = R.id.banner;
      // findChildViewById searches the root's children and their subtrees, never the root itself,
      // and returns null when nothing matches. The result is cast to the declared type, so a view
      // of another type with this id throws ClassCastException instead of reaching the null check.
      ImageView banner = ViewBindings.findChildViewById(rootView, id);
      if (banner == null) {
        break missingId;
      }

      id = R.id.cbx_privacy_policy;
      CheckBox cbxPrivacyPolicy = ViewBindings.findChildViewById(rootView, id);
      if (cbxPrivacyPolicy == null) {
        break missingId;
      }

      id = R.id.cl_privacy_policy;
      ConstraintLayout clPrivacyPolicy = ViewBindings.findChildViewById(rootView, id);
      if (clPrivacyPolicy == null) {
        break missingId;
      }

      id = R.id.end_user_license;
      TextView endUserLicense = ViewBindings.findChildViewById(rootView, id);
      if (endUserLicense == null) {
        break missingId;
      }

      id = R.id.getting_started;
      TextView gettingStarted = ViewBindings.findChildViewById(rootView, id);
      if (gettingStarted == null) {
        break missingId;
      }

      id = R.id.getting_started_panel;
      ConstraintLayout gettingStartedPanel = ViewBindings.findChildViewById(rootView, id);
      if (gettingStartedPanel == null) {
        break missingId;
      }

      id = R.id.intro_text;
      TextView introText = ViewBindings.findChildViewById(rootView, id);
      if (introText == null) {
        break missingId;
      }

      id = R.id.iv_hec;
      ImageView ivHec = ViewBindings.findChildViewById(rootView, id);
      if (ivHec == null) {
        break missingId;
      }

      id = R.id.iv_step_1;
      ImageView ivStep1 = ViewBindings.findChildViewById(rootView, id);
      if (ivStep1 == null) {
        break missingId;
      }

      id = R.id.iv_step_2;
      ImageView ivStep2 = ViewBindings.findChildViewById(rootView, id);
      if (ivStep2 == null) {
        break missingId;
      }

      id = R.id.loading;
      TextView loading = ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      id = R.id.login;
      AppCompatButton login = ViewBindings.findChildViewById(rootView, id);
      if (login == null) {
        break missingId;
      }

      id = R.id.privacy_policy;
      TextView privacyPolicy = ViewBindings.findChildViewById(rootView, id);
      if (privacyPolicy == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.progress_layout;
      ConstraintLayout progressLayout = ViewBindings.findChildViewById(rootView, id);
      if (progressLayout == null) {
        break missingId;
      }

      id = R.id.tv_read_privacy_policy;
      TextView tvReadPrivacyPolicy = ViewBindings.findChildViewById(rootView, id);
      if (tvReadPrivacyPolicy == null) {
        break missingId;
      }

      id = R.id.tv_step_1;
      TextView tvStep1 = ViewBindings.findChildViewById(rootView, id);
      if (tvStep1 == null) {
        break missingId;
      }

      id = R.id.tv_step_1_content;
      TextView tvStep1Content = ViewBindings.findChildViewById(rootView, id);
      if (tvStep1Content == null) {
        break missingId;
      }

      id = R.id.tv_step_2;
      TextView tvStep2 = ViewBindings.findChildViewById(rootView, id);
      if (tvStep2 == null) {
        break missingId;
      }

      id = R.id.tv_step_2_content;
      TextView tvStep2Content = ViewBindings.findChildViewById(rootView, id);
      if (tvStep2Content == null) {
        break missingId;
      }

      // Reached only when all twenty lookups succeed.
      return new ActivityAuthBinding((ScrollView) rootView, banner, cbxPrivacyPolicy,
          clPrivacyPolicy, endUserLicense, gettingStarted, gettingStartedPanel, introText, ivHec,
          ivStep1, ivStep2, loading, login, privacyPolicy, progress, progressLayout,
          tvReadPrivacyPolicy, tvStep1, tvStep1Content, tvStep2, tvStep2Content);
    }
    // The String may share the label's name because labels have their own namespace.
    // getResourceName turns the numeric id into a readable package:type/name string.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is fatal, so a layout edit that drops or renames one of these ids fails here
    // at bind time rather than later at first use.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
