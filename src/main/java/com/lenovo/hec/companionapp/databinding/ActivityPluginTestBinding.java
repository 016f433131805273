/*
 * Binds the activity_plugin_test layout to typed fields. inflate builds the view tree from that
 * layout and hands its root to bind, which looks up all 42 required child views by id and only
 * then calls the private constructor. No state is shared between calls: each inflate or bind
 * returns a new instance, and callers reach views through the public final fields and the root
 * through getRoot. A missing id stops binding with a NullPointerException that names it, so
 * removing or renaming a listed view in the layout fails at bind time rather than on later use.
 */
package com.lenovo.hec.companionapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lenovo.hec.companionapp.R;

/**
 * Every field is final and set once, so a re-inflated layout needs a new binding rather than
 * reassigned fields.
 */
public final class ActivityPluginTestBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, whose return type is narrowed from View to
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The appstreaming, filetransfer and ldpp groups each pair a view with one suffixed Hint, and
   * bind requires both views of every pair, so neither can be dropped from the layout on its own.
   */
  @NonNull
  public final TextView appstreamingCorrelationId;

  @NonNull
  public final TextView appstreamingCorrelationIdHint;

  @NonNull
  public final TextView appstreamingPluginId;

  @NonNull
  public final TextView appstreamingPluginIdHint;

  @NonNull
  public final TextView availablePlugin;

  /**
   * Declared as plain View, so any widget class can carry the divider ids; bind still requires all
   * seven to exist.
   */
  @NonNull
  public final View divider1;

  @NonNull
  public final View divider2;

  @NonNull
  public final View divider3;

  @NonNull
  public final View divider4;

  @NonNull
  public final View divider5;

  @NonNull
  public final View divider6;

  @NonNull
  public final View divider7;

  /**
   * Buttons are only stored here; the binding sets no click listeners, so wiring them is up to
   * whoever holds the binding.
   */
  @NonNull
  public final Button doLogin;

  @NonNull
  public final Button doLogout;

  @NonNull
  public final TextView filetransferCorrelationId;

  @NonNull
  public final TextView filetransferCorrelationIdHint;

  @NonNull
  public final TextView filetransferPluginId;

  @NonNull
  public final TextView filetransferPluginIdHint;

  @NonNull
  public final Button getAvailablePlugin;

  @NonNull
  public final Button getDeviceList;

  @NonNull
  public final Button getStartedList;

  @NonNull
  public final Button getUserInfo;

  @NonNull
  public final Button getUserLoggedInState;

  /**
   * Typed as LinearLayout, so the element with this id must be a LinearLayout or a subclass, or
   * bind throws ClassCastException.
   */
  @NonNull
  public final LinearLayout ldppControlView;

  @NonNull
  public final TextView ldppCorrelationId;

  @NonNull
  public final TextView ldppCorrelationIdHint;

  /**
   * No adapter or layout manager is set on this RecyclerView here; it is handed over exactly as
   * inflated.
   */
  @NonNull
  public final RecyclerView ldppDeviceListView;

  @NonNull
  public final Button ldppGetDeviceList;

  @NonNull
  public final TextView ldppPluginId;

  @NonNull
  public final TextView ldppPluginIdHint;

  @NonNull
  public final TextView loginState;

  @NonNull
  public final TextView loginStateHint;

  @NonNull
  public final TextView loginStatus;

  @NonNull
  public final TextView loginStatusHint;

  @NonNull
  public final TextView logoutStatus;

  @NonNull
  public final TextView logoutStatusHint;

  @NonNull
  public final Button startAppstreaming;

  @NonNull
  public final Button startAppstreamingPlugin;

  @NonNull
  public final Button startFiletransfer;

  @NonNull
  public final Button startLdpp;

  @NonNull
  public final Button stopAppstreaming;

  @NonNull
  public final TextView tvUserInfo;

  /**
   * Private so instances come only from bind, which has already checked each argument for null;
   * that check is what backs the NonNull annotations.
   */
  private ActivityPluginTestBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView appstreamingCorrelationId, @NonNull TextView appstreamingCorrelationIdHint,
      @NonNull TextView appstreamingPluginId, @NonNull TextView appstreamingPluginIdHint,
      @NonNull TextView availablePlugin, @NonNull View divider1, @NonNull View divider2,
      @NonNull View divider3, @NonNull View divider4, @NonNull View divider5,
      @NonNull View divider6, @NonNull View divider7, @NonNull Button doLogin,
      @NonNull Button doLogout, @NonNull TextView filetransferCorrelationId,
      @NonNull TextView filetransferCorrelationIdHint, @NonNull TextView filetransferPluginId,
      @NonNull TextView filetransferPluginIdHint, @NonNull Button getAvailablePlugin,
      @NonNull Button getDeviceList, @NonNull Button getStartedList, @NonNull Button getUserInfo,
      @NonNull Button getUserLoggedInState, @NonNull LinearLayout ldppControlView,
      @NonNull TextView ldppCorrelationId, @NonNull TextView ldppCorrelationIdHint,
      @NonNull RecyclerView ldppDeviceListView, @NonNull Button ldppGetDeviceList,
      @NonNull TextView ldppPluginId, @NonNull TextView ldppPluginIdHint,
      @NonNull TextView loginState, @NonNull TextView loginStateHint, @NonNull TextView loginStatus,
      @NonNull TextView loginStatusHint, @NonNull TextView logoutStatus,
      @NonNull TextView logoutStatusHint, @NonNull Button startAppstreaming,
      @NonNull Button startAppstreamingPlugin, @NonNull Button startFiletransfer,
      @NonNull Button startLdpp, @NonNull Button stopAppstreaming, @NonNull TextView tvUserInfo) {
    // Plain reference assignments: the fields point at the live views under rootView, so changes
    // made through a field show on screen.
    this.rootView = rootView;
    this.appstreamingCorrelationId = appstreamingCorrelationId;
    this.appstreamingCorrelationIdHint = appstreamingCorrelationIdHint;
    this.appstreamingPluginId = appstreamingPluginId;
    this.appstreamingPluginIdHint = appstreamingPluginIdHint;
    this.availablePlugin = availablePlugin;
    this.divider1 = divider1;
    this.divider2 = divider2;
    this.divider3 = divider3;
    this.divider4 = divider4;
    this.divider5 = divider5;
    this.divider6 = divider6;
    this.divider7 = divider7;
    this.doLogin = doLogin;
    this.doLogout = doLogout;
    this.filetransferCorrelationId = filetransferCorrelationId;
    this.filetransferCorrelationIdHint = filetransferCorrelationIdHint;
    this.filetransferPluginId = filetransferPluginId;
    this.filetransferPluginIdHint = filetransferPluginIdHint;
    this.getAvailablePlugin = getAvailablePlugin;
    this.getDeviceList = getDeviceList;
    this.getStartedList = getStartedList;
    this.getUserInfo = getUserInfo;
    this.getUserLoggedInState = getUserLoggedInState;
    this.ldppControlView = ldppControlView;
    this.ldppCorrelationId = ldppCorrelationId;
    this.ldppCorrelationIdHint = ldppCorrelationIdHint;
    this.ldppDeviceListView = ldppDeviceListView;
    this.ldppGetDeviceList = ldppGetDeviceList;
    this.ldppPluginId = ldppPluginId;
    this.ldppPluginIdHint = ldppPluginIdHint;
    this.loginState = loginState;
    this.loginStateHint = loginStateHint;
    this.loginStatus = loginStatus;
    this.loginStatusHint = loginStatusHint;
    this.logoutStatus = logoutStatus;
    this.logoutStatusHint = logoutStatusHint;
    this.startAppstreaming = startAppstreaming;
    this.startAppstreamingPlugin = startAppstreamingPlugin;
    this.startFiletransfer = startFiletransfer;
    this.startLdpp = startLdpp;
    this.stopAppstreaming = stopAppstreaming;
    this.tvUserInfo = tvUserInfo;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the same object that was cast and passed in by bind, so repeated calls yield one
    // instance.
    return rootView;
  }

  @NonNull
  public static ActivityPluginTestBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, LayoutInflater ignores the root element's layout_ attributes, so the
    // returned root has no layout params until it is added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPluginTestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so that attaching is done by hand below; parent is still passed
    // so the inflater builds layout params that match the parent's type.
    View root = inflater.inflate(R.layout.activity_plugin_test, parent, false);
    if (attachToParent) {
      // Precondition: parent must be non-null when attachToParent is true, or this throws
      // NullPointerException; the root is added as the parent's last child.
      parent.addView(root);
    }
    // Attaching comes before bind, so if a required view is missing the exception is thrown after
    // root is already inside parent.
    return bind(root);
  }

  /**
   * rootView must be the root of an activity_plugin_test tree and a ConstraintLayout; the lookups
   * run in a fixed order and the first absent id is the one reported.
   */
  @NonNull
  public static ActivityPluginTestBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id left for the error below.
    int id;
    // Each step assigns id before searching, so whenever a break leaves the block, id holds the id
    // of the view just found missing.
    missingId: {
      // Order decides the message: if both divider3 and do_login were absent, divider3 is checked
      // first and named in the error, and do_login is never looked up.
      id = R.id.appstreaming_correlation_id;
      // findChildViewById returns null when no descendant of rootView has this id; its generic
      // result is cast to the local's declared type, so a view with the right id but an
      // incompatible class throws ClassCastException here instead of breaking out.
      TextView appstreamingCorrelationId = ViewBindings.findChildViewById(rootView, id);
      if (appstreamingCorrelationId == null) {
        break missingId;
      }

      id = R.id.appstreaming_correlation_id_hint;
      TextView appstreamingCorrelationIdHint = ViewBindings.findChildViewById(rootView, id);
      if (appstreamingCorrelationIdHint == null) {
        break missingId;
      }

      id = R.id.appstreaming_plugin_id;
      TextView appstreamingPluginId = ViewBindings.findChildViewById(rootView, id);
      if (appstreamingPluginId == null) {
        break missingId;
      }

      id = R.id.appstreaming_plugin_id_hint;
      TextView appstreamingPluginIdHint = ViewBindings.findChildViewById(rootView, id);
      if (appstreamingPluginIdHint == null) {
        break missingId;
      }

      id = R.id.available_plugin;
      TextView availablePlugin = ViewBindings.findChildViewById(rootView, id);
      if (availablePlugin == null) {
        break missingId;
      }

      // The seven dividers are looked up as View, so unlike the typed lookups they can fail only
      // on absence, never on class.
      id = R.id.divider1;
      View divider1 = ViewBindings.findChildViewById(rootView, id);
      if (divider1 == null) {
        break missingId;
      }

      id = R.id.divider2;
      View divider2 = ViewBindings.findChildViewById(rootView, id);
      if (divider2 == null) {
        break missingId;
      }

      id = R.id.divider3;
      View divider3 = ViewBindings.findChildViewById(rootView, id);
      if (divider3 == null) {
        break missingId;
      }

      id = R.id.divider4;
      View divider4 = ViewBindings.findChildViewById(rootView, id);
      if (divider4 == null) {
        break missingId;
      }

      id = R.id.divider5;
      View divider5 = ViewBindings.findChildViewById(rootView, id);
      if (divider5 == null) {
        break missingId;
      }

      id = R.id.divider6;
      View divider6 = ViewBindings.findChildViewById(rootView, id);
      if (divider6 == null) {
        break missingId;
      }

      id = R.id.divider7;
      View divider7 = ViewBindings.findChildViewById(rootView, id);
      if (divider7 == null) {
        break missingId;
      }

      id = R.id.do_login;
      Button doLogin = ViewBindings.findChildViewById(rootView, id);
      if (doLogin == null) {
        break missingId;
      }

      id = R.id.do_logout;
      Button doLogout = ViewBindings.findChildViewById(rootView, id);
      if (doLogout == null) {
        break missingId;
      }

      id = R.id.filetransfer_correlation_id;
      TextView filetransferCorrelationId = ViewBindings.findChildViewById(rootView, id);
      if (filetransferCorrelationId == null) {
        break missingId;
      }

      id = R.id.filetransfer_correlation_id_hint;
      TextView filetransferCorrelationIdHint = ViewBindings.findChildViewById(rootView, id);
      if (filetransferCorrelationIdHint == null) {
        break missingId;
      }

      id = R.id.filetransfer_plugin_id;
      TextView filetransferPluginId = ViewBindings.findChildViewById(rootView, id);
      if (filetransferPluginId == null) {
        break missingId;
      }

      id = R.id.filetransfer_plugin_id_hint;
      TextView filetransferPluginIdHint = ViewBindings.findChildViewById(rootView, id);
      if (filetransferPluginIdHint == null) {
        break missingId;
      }

      id = R.id.get_available_plugin;
      Button getAvailablePlugin = ViewBindings.findChildViewById(rootView, id);
      if (getAvailablePlugin == null) {
        break missingId;
      }

      id = R.id.get_device_list;
      Button getDeviceList = ViewBindings.findChildViewById(rootView, id);
      if (getDeviceList == null) {
        break missingId;
      }

      id = R.id.get_startedList;
      Button getStartedList = ViewBindings.findChildViewById(rootView, id);
      if (getStartedList == null) {
        break missingId;
      }

      id = R.id.get_user_info;
      Button getUserInfo = ViewBindings.findChildViewById(rootView, id);
      if (getUserInfo == null) {
        break missingId;
      }

      id = R.id.getUserLoggedInState;
      Button getUserLoggedInState = ViewBindings.findChildViewById(rootView, id);
      if (getUserLoggedInState == null) {
        break missingId;
      }

      id = R.id.ldpp_control_view;
      LinearLayout ldppControlView = ViewBindings.findChildViewById(rootView, id);
      if (ldppControlView == null) {
        break missingId;
      }

      id = R.id.ldpp_correlation_id;
      TextView ldppCorrelationId = ViewBindings.findChildViewById(rootView, id);
      if (ldppCorrelationId == null) {
        break missingId;
      }

      id = R.id.ldpp_correlation_id_hint;
      TextView ldppCorrelationIdHint = ViewBindings.findChildViewById(rootView, id);
      if (ldppCorrelationIdHint == null) {
        break missingId;
      }

      // The cast needs the element with this id to be a RecyclerView or subclass; a plain
      // ViewGroup with the same id would fail here with ClassCastException.
      id = R.id.ldpp_device_list_view;
      RecyclerView ldppDeviceListView = ViewBindings.findChildViewById(rootView, id);
      if (ldppDeviceListView == null) {
        break missingId;
      }

      id = R.id.ldpp_get_device_list;
      Button ldppGetDeviceList = ViewBindings.findChildViewById(rootView, id);
      if (ldppGetDeviceList == null) {
        break missingId;
      }

      id = R.id.ldpp_plugin_id;
      TextView ldppPluginId = ViewBindings.findChildViewById(rootView, id);
      if (ldppPluginId == null) {
        break missingId;
      }

      id = R.id.ldpp_plugin_id_hint;
      TextView ldppPluginIdHint = ViewBindings.findChildViewById(rootView, id);
      if (ldppPluginIdHint == null) {
        break missingId;
      }

      id = R.id.login_state;
      TextView loginState = ViewBindings.findChildViewById(rootView, id);
      if (loginState == null) {
        break missingId;
      }

      id = R.id.login_state_hint;
      TextView loginStateHint = ViewBindings.findChildViewById(rootView, id);
      if (loginStateHint == null) {
        break missingId;
      }

      id = R.id.login_status;
      TextView loginStatus = ViewBindings.findChildViewById(rootView, id);
      if (loginStatus == null) {
        break missingId;
      }

      id = R.id.login_status_hint;
      TextView loginStatusHint = ViewBindings.findChildViewById(rootView, id);
      if (loginStatusHint == null) {
        break missingId;
      }

      id = R.id.logout_status;
      TextView logoutStatus = ViewBindings.findChildViewById(rootView, id);
      if (logoutStatus == null) {
        break missingId;
      }

      id = R.id.logout_status_hint;
      TextView logoutStatusHint = ViewBindings.findChildViewById(rootView, id);
      if (logoutStatusHint == null) {
        break missingId;
      }

      id = R.id.start_appstreaming;
      Button startAppstreaming = ViewBindings.findChildViewById(rootView, id);
      if (startAppstreaming == null) {
        break missingId;
      }

      id = R.id.start_appstreaming_plugin;
      Button startAppstreamingPlugin = ViewBindings.findChildViewById(rootView, id);
      if (startAppstreamingPlugin == null) {
        break missingId;
      }

      id = R.id.start_filetransfer;
      Button startFiletransfer = ViewBindings.findChildViewById(rootView, id);
      if (startFiletransfer == null) {
        break missingId;
      }

      id = R.id.start_ldpp;
      Button startLdpp = ViewBindings.findChildViewById(rootView, id);
      if (startLdpp == null) {
        break missingId;
      }

      id = R.id.stop_appstreaming;
      Button stopAppstreaming = ViewBindings.findChildViewById(rootView, id);
      if (stopAppstreaming == null) {
        break missingId;
      }

      // This is the forty-second and last lookup; getting past it means every required view exists
      // with a compatible class.
      id = R.id.tv_user_info;
      TextView tvUserInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvUserInfo == null) {
        break missingId;
      }

      // Arguments are positional and must follow the constructor's parameter order; two TextViews
      // swapped here would still compile but bind the wrong views. The cast throws
      // ClassCastException if the root is not a ConstraintLayout.
      return new ActivityPluginTestBinding((ConstraintLayout) rootView,
          appstreamingCorrelationId, appstreamingCorrelationIdHint, appstreamingPluginId,
          appstreamingPluginIdHint, availablePlugin, divider1, divider2, divider3, divider4,
          divider5, divider6, divider7, doLogin, doLogout, filetransferCorrelationId,
          filetransferCorrelationIdHint, filetransferPluginId, filetransferPluginIdHint,
          getAvailablePlugin, getDeviceList, getStartedList, getUserInfo, getUserLoggedInState,
          ldppControlView, ldppCorrelationId, ldppCorrelationIdHint, ldppDeviceListView,
          ldppGetDeviceList, ldppPluginId, ldppPluginIdHint, loginState, loginStateHint, loginStatus,
          loginStatusHint, logoutStatus, logoutStatusHint, startAppstreaming,
          startAppstreamingPlugin, startFiletransfer, startLdpp, stopAppstreaming, tvUserInfo);
    }
    // Reached only through a break. getResourceName turns the numeric id into the
    // package:type/entry form, for example one ending in id/do_login, and throws
    // Resources.NotFoundException if the id is unknown to these resources.
    String missingId = rootView.getResources().getResourceName(id);
    // NullPointerException matches the non-null contract the fields promise; the message ends with
    // the resource name from the line above.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
