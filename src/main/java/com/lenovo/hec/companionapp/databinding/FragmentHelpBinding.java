/*
 * Holds typed references to the views of the fragment_help layout, whose root is a ScrollView, so
 * callers can reach thirteen child views without repeated lookups. Both inflate overloads end in
 * bind, which resolves every child id under the root and only then calls the private constructor,
 * so an instance only exists with all fields filled. If any id is missing, bind throws instead of
 * returning a partial binding. All fields are final, so a binding never changes after it is
 * created.
 */
package com.lenovo.hec.companionapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lenovo.hec.companionapp.R;

public final class FragmentHelpBinding implements ViewBinding {
  /**
   * The view this binding was bound to, equal to {@link #getRoot()}.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final View helpDivider;

  @NonNull
  public final ConstraintLayout helpFragment;

  @NonNull
  public final Guideline helpGuidelineEnd;

  @NonNull
  public final Guideline helpGuidelineStart;

  @NonNull
  public final LinearLayout helpLlBack;

  @NonNull
  public final SwitchCompat helpSwAllowStatsCollection;

  @NonNull
  public final TextView helpTvAllowToTrack;

  @NonNull
  public final TextView helpTvEndUserAgreement;

  @NonNull
  public final TextView helpTvHelp;

  @NonNull
  public final TextView helpTvLearnMore;

  @NonNull
  public final TextView helpTvOpenSourceAgreement;

  @NonNull
  public final TextView helpTvPrivacyPolicy;

  @NonNull
  public final TextView helpTvTitle;

  /**
   * Private, so instances come only from bind after every lookup has succeeded; the arguments are
   * stored as given, in parameter order.
   */
  private FragmentHelpBinding(@NonNull ScrollView rootView, @NonNull View helpDivider,
      @NonNull ConstraintLayout helpFragment, @NonNull Guideline helpGuidelineEnd,
      @NonNull Guideline helpGuidelineStart, @NonNull LinearLayout helpLlBack,
      @NonNull SwitchCompat helpSwAllowStatsCollection, @NonNull TextView helpTvAllowToTrack,
      @NonNull TextView helpTvEndUserAgreement, @NonNull TextView helpTvHelp,
      @NonNull TextView helpTvLearnMore, @NonNull TextView helpTvOpenSourceAgreement,
      @NonNull TextView helpTvPrivacyPolicy, @NonNull TextView helpTvTitle) {
    this.rootView = rootView;
    this.helpDivider = helpDivider;
    this.helpFragment = helpFragment;
    this.helpGuidelineEnd = helpGuidelineEnd;
    this.helpGuidelineStart = helpGuidelineStart;
    this.helpLlBack = helpLlBack;
    this.helpSwAllowStatsCollection = helpSwAllowStatsCollection;
    this.helpTvAllowToTrack = helpTvAllowToTrack;
    this.helpTvEndUserAgreement = helpTvEndUserAgreement;
    this.helpTvHelp = helpTvHelp;
    this.helpTvLearnMore = helpTvLearnMore;
    this.helpTvOpenSourceAgreement = helpTvOpenSourceAgreement;
    this.helpTvPrivacyPolicy = helpTvPrivacyPolicy;
    this.helpTvTitle = helpTvTitle;
  }

  /**
   * Returns the same ScrollView that bind received, typed narrower than View so callers need no
   * cast.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Same as the three-argument form with a null parent, so the root's layout attributes are not
   * turned into LayoutParams for any container.
   */
  @NonNull
  public static FragmentHelpBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHelpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater always gets false here, even when attachToParent is true. If the inflater
    // attached the view itself, it would return parent instead of the inflated root, and bind
    // would then examine the wrong view. The parent still supplies layout parameters.
    View root = inflater.inflate(R.layout.fragment_help, parent, false);
    // Precondition: attachToParent true needs a non-null parent, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Ids are checked in a fixed order, and the check stops at the first one not found. If both
   * help_divider and help_tv_title are absent, only help_divider is reported. rootView must be a
   * ScrollView; this is tested only by the cast in the final constructor call.
   */
  @NonNull
  public static FragmentHelpBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.help_divider;
      // The search covers the views below rootView, not rootView itself. A view that has this id
      // but a different class makes the assignment throw ClassCastException instead of breaking
      // out.
      View helpDivider = ViewBindings.findChildViewById(rootView, id);
      if (helpDivider == null) {
        break missingId;
      }

      id = R.id.help_fragment;
      ConstraintLayout helpFragment = ViewBindings.findChildViewById(rootView, id);
      if (helpFragment == null) {
        break missingId;
      }

      id = R.id.help_guideline_end;
      Guideline helpGuidelineEnd = ViewBindings.findChildViewById(rootView, id);
      if (helpGuidelineEnd == null) {
        break missingId;
      }

      id = R.id.help_guideline_start;
      Guideline helpGuidelineStart = ViewBindings.findChildViewById(rootView, id);
      if (helpGuidelineStart == null) {
        break missingId;
      }

      id = R.id.help_ll_back;
      LinearLayout helpLlBack = ViewBindings.findChildViewById(rootView, id);
      if (helpLlBack == null) {
        break missingId;
      }

      id = R.id.help_sw_allow_stats_collection;
      SwitchCompat helpSwAllowStatsCollection = ViewBindings.findChildViewById(rootView, id);
      if (helpSwAllowStatsCollection == null) {
        break missingId;
      }

      id = R.id.help_tv_allow_to_track;
      TextView helpTvAllowToTrack = ViewBindings.findChildViewById(rootView, id);
      if (helpTvAllowToTrack == null) {
        break missingId;
      }

      id = R.id.help_tv_end_user_agreement;
      TextView helpTvEndUserAgreement = ViewBindings.findChildViewById(rootView, id);
      if (helpTvEndUserAgreement == null) {
        break missingId;
      }

      id = R.id.help_tv_help;
      TextView helpTvHelp = ViewBindings.findChildViewById(rootView, id);
      if (helpTvHelp == null) {
        break missingId;
      }

      id = R.id.help_tv_learn_more;
      TextView helpTvLearnMore = ViewBindings.findChildViewById(rootView, id);
      if (helpTvLearnMore == null) {
        break missingId;
      }

      id = R.id.help_tv_open_source_agreement;
      TextView helpTvOpenSourceAgreement = ViewBindings.findChildViewById(rootView, id);
      if (helpTvOpenSourceAgreement == null) {
        break missingId;
      }

      id = R.id.help_tv_privacy_policy;
      TextView helpTvPrivacyPolicy = ViewBindings.findChildViewById(rootView, id);
      if (helpTvPrivacyPolicy == null) {
        break missingId;
      }

      id = R.id.help_tv_title;
      TextView helpTvTitle = ViewBindings.findChildViewById(rootView, id);
      if (helpTvTitle == null) {
        break missingId;
      }

      return new FragmentHelpBinding((ScrollView) rootView, helpDivider, helpFragment,
          helpGuidelineEnd, helpGuidelineStart, helpLlBack, helpSwAllowStatsCollection,
          helpTvAllowToTrack, helpTvEndUserAgreement, helpTvHelp, helpTvLearnMore,
          helpTvOpenSourceAgreement, helpTvPrivacyPolicy, helpTvTitle);
    }
    // getResourceName turns the failed id into its full resource name, for example one ending in
    // id/help_tv_privacy_policy, and throws Resources.NotFoundException if the resources do not
    // know the id.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here means callers never receive a binding with an empty field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
