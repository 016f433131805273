/*
 * Holds typed references to every view of the landing-page layout, so callers skip repeated id
 * lookups. Both inflate overloads build the tree from the activity_landing_page layout and pass
 * its root to bind, which is also the entry point for an already inflated tree. bind looks up each
 * required child by id in a fixed order, wraps the toolbar subtree in its own nested binding, and
 * only then constructs the immutable binding. The first id that is not found stops the lookups and
 * throws a NullPointerException naming that id's resource.
 */
package com.lenovo.hec.companionapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.navigation.NavigationView;
import com.lenovo.hec.companionapp.R;

/**
 * Instances exist only through bind, and every field is final, so a binding never changes after
 * construction and never holds a null view.
 */
public final class ActivityLandingPageBinding implements ViewBinding {
  /**
   * Same object as mainActivityLayout, because bind casts the one root view for both fields.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView appVersion;

  @NonNull
  public final Guideline guidelineLayoutEnd;

  @NonNull
  public final Guideline guidelineLayoutStart;

  @NonNull
  public final ImageView ivBackground;

  @NonNull
  public final ImageView ivDevice;

  @NonNull
  public final ImageView ivStep1;

  @NonNull
  public final ImageView ivStep2;

  @NonNull
  public final ImageView ivStep3;

  @NonNull
  public final DrawerLayout landingDrawerLayout;

  @NonNull
  public final NavigationView landingNavigationView;

  @NonNull
  public final ConstraintLayout layoutGettingStarted;

  @NonNull
  public final ConstraintLayout layoutNetworkDeviceName;

  @NonNull
  public final ConstraintLayout layoutPairUnPair;

  /**
   * Taken from the root itself rather than looked up by id, so unlike the other views it can never
   * be reported missing.
   */
  @NonNull
  public final LinearLayout mainActivityLayout;

  /**
   * A ViewStub can be inflated only once, after which it is replaced in the hierarchy; this field
   * keeps referring to the stub, not to the view it inflates.
   */
  @NonNull
  public final ViewStub stubPair;

  @NonNull
  public final ViewStub stubUnPair;

  /**
   * A nested binding rather than a View, built by ToolbarLandingPageBinding.bind from the view
   * with id toolbar.
   */
  @NonNull
  public final ToolbarLandingPageBinding toolbar;

  @NonNull
  public final TextView tvDevice;

  @NonNull
  public final TextView tvDeviceName;

  @NonNull
  public final TextView tvGettingStarted;

  @NonNull
  public final TextView tvStep1;

  @NonNull
  public final TextView tvStep1Content;

  @NonNull
  public final TextView tvStep2;

  @NonNull
  public final TextView tvStep2Content;

  @NonNull
  public final TextView tvStep3;

  @NonNull
  public final TextView tvStep3Content;

  /**
   * Private, so bind is the only caller, and it passes arguments only after every lookup has
   * succeeded.
   */
  private ActivityLandingPageBinding(@NonNull LinearLayout rootView,
      @NonNull TextView appVersion, @NonNull Guideline guidelineLayoutEnd,
      @NonNull Guideline guidelineLayoutStart, @NonNull ImageView ivBackground,
      @NonNull ImageView ivDevice, @NonNull ImageView ivStep1, @NonNull ImageView ivStep2,
      @NonNull ImageView ivStep3, @NonNull DrawerLayout landingDrawerLayout,
      @NonNull NavigationView landingNavigationView,
      @NonNull ConstraintLayout layoutGettingStarted,
      @NonNull ConstraintLayout layoutNetworkDeviceName,
      @NonNull ConstraintLayout layoutPairUnPair, @NonNull LinearLayout mainActivityLayout,
      @NonNull ViewStub stubPair, @NonNull ViewStub stubUnPair,
      @NonNull ToolbarLandingPageBinding toolbar, @NonNull TextView tvDevice,
      @NonNull TextView tvDeviceName, @NonNull TextView tvGettingStarted, @NonNull TextView tvStep1,
      @NonNull TextView tvStep1Content, @NonNull TextView tvStep2,
      @NonNull TextView tvStep2Content, @NonNull TextView tvStep3,
      @NonNull TextView tvStep3Content) {
    this.rootView = rootView;
    this.appVersion = appVersion;
    this.guidelineLayoutEnd = guidelineLayoutEnd;
    this.guidelineLayoutStart = guidelineLayoutStart;
    this.ivBackground = ivBackground;
    this.ivDevice = ivDevice;
    this.ivStep1 = ivStep1;
    this.ivStep2 = ivStep2;
    this.ivStep3 = ivStep3;
    this.landingDrawerLayout = landingDrawerLayout;
    this.landingNavigationView = landingNavigationView;
    this.layoutGettingStarted = layoutGettingStarted;
    this.layoutNetworkDeviceName = layoutNetworkDeviceName;
    this.layoutPairUnPair = layoutPairUnPair;
    this.mainActivityLayout = mainActivityLayout;
    this.stubPair = stubPair;
    this.stubUnPair = stubUnPair;
    this.toolbar = toolbar;
    this.tvDevice = tvDevice;
    this.tvDeviceName = tvDeviceName;
    this.tvGettingStarted = tvGettingStarted;
    this.tvStep1 = tvStep1;
    this.tvStep1Content = tvStep1Content;
    this.tvStep2 = tvStep2;
    this.tvStep2Content = tvStep2Content;
    this.tvStep3 = tvStep3;
    this.tvStep3Content = tvStep3Content;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the top LinearLayout of the inflated tree, the same view that bind received.
    return rootView;
  }

  /**
   * Passes no parent, so the root's layout_ attributes have no parent to create LayoutParams from,
   * and the result is not attached anywhere.
   */
  @NonNull
  public static ActivityLandingPageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLandingPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false: with true, LayoutInflater returns the parent
    // instead of the new root, and bind would then search the wrong view. Giving the parent here
    // still lets the inflater build matching LayoutParams for the root before the manual addView
    // below.
    View root = inflater.inflate(R.layout.activity_landing_page, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true, since it is used here without a
      // check.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a LinearLayout whose subtree holds all the required ids; a different root
   * type fails the cast further down with a ClassCastException rather than the missing-view
   * message.
   */
  @NonNull
  public static ActivityLandingPageBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out with its id, which is reported below.
    int id;
    // Each failed lookup breaks out of this labelled block, which skips the return and falls
    // through to the throw with id still set to the id that failed.
    missingId: {
      id = R.id.app_version;
      // The id variable is updated before each lookup, so it always holds the id currently being
      // searched. Checks run top to bottom: if both tv_device and tv_step_3 were absent, the
      // message would name tv_device only.
      TextView appVersion = ViewBindings.findChildViewById(rootView, id);
      if (appVersion == null) {
        break missingId;
      }

      id = R.id.guideline_layout_end;
      Guideline guidelineLayoutEnd = ViewBindings.findChildViewById(rootView, id);
      if (guidelineLayoutEnd == null) {
        break missingId;
      }

      id = R.id.guideline_layout_start;
      Guideline guidelineLayoutStart = ViewBindings.findChildViewById(rootView, id);
      if (guidelineLayoutStart == null) {
        break missingId;
      }

      id = R.id.iv_background;
      ImageView ivBackground = ViewBindings.findChildViewById(rootView, id);
      if (ivBackground == null) {
        break missingId;
      }

      id = R.id.iv_device;
      ImageView ivDevice = ViewBindings.findChildViewById(rootView, id);
      if (ivDevice == null) {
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

      id = R.id.iv_step_3;
      ImageView ivStep3 = ViewBindings.findChildViewById(rootView, id);
      if (ivStep3 == null) {
        break missingId;
      }

      id = R.id.landing_drawer_layout;
      DrawerLayout landingDrawerLayout = ViewBindings.findChildViewById(rootView, id);
      if (landingDrawerLayout == null) {
        break missingId;
      }

      id = R.id.landing_navigation_view;
      NavigationView landingNavigationView = ViewBindings.findChildViewById(rootView, id);
      if (landingNavigationView == null) {
        break missingId;
      }

      id = R.id.layout_getting_started;
      ConstraintLayout layoutGettingStarted = ViewBindings.findChildViewById(rootView, id);
      if (layoutGettingStarted == null) {
        break missingId;
      }

      id = R.id.layout_network_device_name;
      ConstraintLayout layoutNetworkDeviceName = ViewBindings.findChildViewById(rootView, id);
      if (layoutNetworkDeviceName == null) {
        break missingId;
      }

      id = R.id.layout_pair_un_pair;
      ConstraintLayout layoutPairUnPair = ViewBindings.findChildViewById(rootView, id);
      if (layoutPairUnPair == null) {
        break missingId;
      }

      // No lookup is needed here, because the root itself is the main activity layout; this is the
      // same cast that is passed as rootView to the constructor.
      LinearLayout mainActivityLayout = (LinearLayout) rootView;

      id = R.id.stub_pair;
      ViewStub stubPair = ViewBindings.findChildViewById(rootView, id);
      if (stubPair == null) {
        break missingId;
      }

      id = R.id.stub_un_pair;
      ViewStub stubUnPair = ViewBindings.findChildViewById(rootView, id);
      if (stubUnPair == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // Looked up as a plain View because the toolbar has a binding class of its own rather than a
      // single widget type.
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // Runs before the remaining lookups, so if the nested bind throws, the views listed after
      // the toolbar are never checked.
      ToolbarLandingPageBinding binding_toolbar = ToolbarLandingPageBinding.bind(toolbar);

      id = R.id.tv_device;
      TextView tvDevice = ViewBindings.findChildViewById(rootView, id);
      if (tvDevice == null) {
        break missingId;
      }

      id = R.id.tv_device_name;
      TextView tvDeviceName = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceName == null) {
        break missingId;
      }

      id = R.id.tv_getting_started;
      TextView tvGettingStarted = ViewBindings.findChildViewById(rootView, id);
      if (tvGettingStarted == null) {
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

      id = R.id.tv_step_3;
      TextView tvStep3 = ViewBindings.findChildViewById(rootView, id);
      if (tvStep3 == null) {
        break missingId;
      }

      id = R.id.tv_step_3_content;
      TextView tvStep3Content = ViewBindings.findChildViewById(rootView, id);
      if (tvStep3Content == null) {
        break missingId;
      }

      // Reached only when every lookup above returned a view, which is what backs the @NonNull
      // annotations on the fields.
      return new ActivityLandingPageBinding((LinearLayout) rootView, appVersion,
          guidelineLayoutEnd, guidelineLayoutStart, ivBackground, ivDevice, ivStep1, ivStep2,
          ivStep3, landingDrawerLayout, landingNavigationView, layoutGettingStarted,
          layoutNetworkDeviceName, layoutPairUnPair, mainActivityLayout, stubPair, stubUnPair,
          binding_toolbar, tvDevice, tvDeviceName, tvGettingStarted, tvStep1, tvStep1Content,
          tvStep2, tvStep2Content, tvStep3, tvStep3Content);
    }
    // getResourceName turns the numeric id into its full resource name, such as package:id/entry,
    // so the message identifies the view by name instead of by number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
