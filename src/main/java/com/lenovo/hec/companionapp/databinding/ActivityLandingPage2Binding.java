/*
 * Binds the activity_landing_page2 layout to typed fields for its LinearLayout root, sixteen child
 * views found by id, and a nested binding for the view with id toolbar. The root is also exposed a
 * second time as mainActivityLayout. Both inflate overloads end in bind, which checks each id in
 * field order and calls the private constructor only when every lookup succeeds. The first absent
 * id is reported by resource name in a NullPointerException.
 */
package com.lenovo.hec.companionapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.navigation.NavigationView;
import com.lenovo.hec.companionapp.R;
import com.lenovo.hec.companionapp.ui.components.Progress;

public final class ActivityLandingPage2Binding implements ViewBinding {
  /**
   * Returned by getRoot; the same object is also public as mainActivityLayout.
   */
  private final LinearLayout rootView;

  public final TextView appVersion;

  public final ConstraintLayout clBanner;

  public final CardView cvSurvey;

  public final RecyclerView deviceList;

  public final Group deviceListGroup;

  public final Guideline guideline3;

  public final Guideline guidelineTitleStart;

  public final FrameLayout helpFragmentContainer;

  public final ImageView ivBackground;

  public final DrawerLayout landingDrawerLayout;

  public final NavigationView landingNavigationView;

  public final Progress landingProgress;

  public final LinearLayout mainActivityLayout;

  /**
   * Holds a binding rather than a View, because bind wraps the view with id toolbar in
   * ToolbarLandingPageBinding.
   */
  public final ToolbarLandingPageBinding toolbar;

  public final LinearLayout tvDeviceListRefresh;

  public final TextView tvLandingTitle1;

  public final TextView tvLandingTitle2;

  public final TextView tvLandingTitle3;

  /**
   * Private, so instances come only from bind after all lookups pass. Arguments are positional and
   * must follow the order used in bind.
   */
  private ActivityLandingPage2Binding(LinearLayout rootView, TextView appVersion,
      ConstraintLayout clBanner, CardView cvSurvey,
      RecyclerView deviceList, Group deviceListGroup,
      Guideline guideline3, Guideline guidelineTitleStart,
      FrameLayout helpFragmentContainer, ImageView ivBackground,
      DrawerLayout landingDrawerLayout, NavigationView landingNavigationView,
      Progress landingProgress, LinearLayout mainActivityLayout,
      ToolbarLandingPageBinding toolbar, LinearLayout tvDeviceListRefresh,
      TextView tvLandingTitle1, TextView tvLandingTitle2,
      TextView tvLandingTitle3) {
    this.rootView = rootView;
    this.appVersion = appVersion;
    this.clBanner = clBanner;
    this.cvSurvey = cvSurvey;
    this.deviceList = deviceList;
    this.deviceListGroup = deviceListGroup;
    this.guideline3 = guideline3;
    this.guidelineTitleStart = guidelineTitleStart;
    this.helpFragmentContainer = helpFragmentContainer;
    this.ivBackground = ivBackground;
    this.landingDrawerLayout = landingDrawerLayout;
    this.landingNavigationView = landingNavigationView;
    this.landingProgress = landingProgress;
    this.mainActivityLayout = mainActivityLayout;
    this.toolbar = toolbar;
    this.tvDeviceListRefresh = tvDeviceListRefresh;
    this.tvLandingTitle1 = tvLandingTitle1;
    this.tvLandingTitle2 = tvLandingTitle2;
    this.tvLandingTitle3 = tvLandingTitle3;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static ActivityLandingPage2Binding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityLandingPage2Binding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToParent false so bind gets the layout root and not the parent. parent
    // must be non-null whenever attachToParent is true, because addView is called on it.
    View root = inflater.inflate(R.layout.activity_landing_page2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityLandingPage2Binding bind(View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    // A break here skips the return and lands on the error path with id set to the failed lookup.
    // Suppose every view through landing_progress is found but toolbar is absent: id is
    // R.id.toolbar at exit, the exception names it, and the later lookups are never examined.
    missingId: {
      id = R.id.app_version;
      // findChildViewById walks the root's children and their subtrees, never the root itself, and
      // returns null when nothing matches. The result is cast to the declared type, so a view of
      // another type with this id throws ClassCastException.
      TextView appVersion = ViewBindings.findChildViewById(rootView, id);
      if (appVersion == null) {
        break missingId;
      }

      id = R.id.cl_banner;
      ConstraintLayout clBanner = ViewBindings.findChildViewById(rootView, id);
      if (clBanner == null) {
        break missingId;
      }

      id = R.id.cv_survey;
      CardView cvSurvey = ViewBindings.findChildViewById(rootView, id);
      if (cvSurvey == null) {
        break missingId;
      }

      id = R.id.device_list;
      RecyclerView deviceList = ViewBindings.findChildViewById(rootView, id);
      if (deviceList == null) {
        break missingId;
      }

      id = R.id.device_list_group;
      Group deviceListGroup = ViewBindings.findChildViewById(rootView, id);
      if (deviceListGroup == null) {
        break missingId;
      }

      id = R.id.guideline3;
      Guideline guideline3 = ViewBindings.findChildViewById(rootView, id);
      if (guideline3 == null) {
        break missingId;
      }

      id = R.id.guideline_title_start;
      Guideline guidelineTitleStart = ViewBindings.findChildViewById(rootView, id);
      if (guidelineTitleStart == null) {
        break missingId;
      }

      id = R.id.help_fragment_container;
      FrameLayout helpFragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (helpFragmentContainer == null) {
        break missingId;
      }

      id = R.id.iv_background;
      ImageView ivBackground = ViewBindings.findChildViewById(rootView, id);
      if (ivBackground == null) {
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

      id = R.id.landing_progress;
      Progress landingProgress = ViewBindings.findChildViewById(rootView, id);
      if (landingProgress == null) {
        break missingId;
      }

      // Taken from the root directly, with no lookup and no null check, because findChildViewById
      // never matches the root. The cast throws ClassCastException if the root is not a
      // LinearLayout.
      LinearLayout mainActivityLayout = (LinearLayout) rootView;

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // The nested binding is built from the found view before the remaining lookups run, so
      // anything this call throws leaves those lookups unexamined.
      ToolbarLandingPageBinding binding_toolbar = ToolbarLandingPageBinding.bind(toolbar);

      id = R.id.tv_device_list_refresh;
      // Bound as a LinearLayout, so the layout must keep this id on a LinearLayout or a subclass,
      // or the assignment cast fails.
      LinearLayout tvDeviceListRefresh = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceListRefresh == null) {
        break missingId;
      }

      id = R.id.tv_landing_title1;
      TextView tvLandingTitle1 = ViewBindings.findChildViewById(rootView, id);
      if (tvLandingTitle1 == null) {
        break missingId;
      }

      id = R.id.tv_landing_title2;
      TextView tvLandingTitle2 = ViewBindings.findChildViewById(rootView, id);
      if (tvLandingTitle2 == null) {
        break missingId;
      }

      id = R.id.tv_landing_title3;
      TextView tvLandingTitle3 = ViewBindings.findChildViewById(rootView, id);
      if (tvLandingTitle3 == null) {
        break missingId;
      }

      // mainActivityLayout and rootView are the same object here, and binding_toolbar fills the
      // toolbar field.
      return new ActivityLandingPage2Binding((LinearLayout) rootView, appVersion, clBanner,
          cvSurvey, deviceList, deviceListGroup, guideline3, guidelineTitleStart,
          helpFragmentContainer, ivBackground, landingDrawerLayout, landingNavigationView,
          landingProgress, mainActivityLayout, binding_toolbar, tvDeviceListRefresh,
          tvLandingTitle1, tvLandingTitle2, tvLandingTitle3);
    }
    // Every failed lookup, including the toolbar lookup, ends here, so a renamed or deleted id in
    // the layout shows up by name at bind time.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
