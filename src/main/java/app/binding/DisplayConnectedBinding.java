/*
 * Inflates or wraps the connected-display screen, whose root must be a LinearLayout, and holds
 * seventeen of its descendant views as final fields. inflate creates the view tree without
 * attaching it, optionally adds it to the parent, then hands it to bind. bind looks up each
 * required id in turn and either returns a fully populated binding or throws naming the first id
 * it could not find. The binding holds no other state.
 */
package app.binding;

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

import com.motorola.readyfor.plugin.appstreaming.R;

/**
 * fragment_display_connected 布局的ViewBinding
 */
public final class DisplayConnectedBinding implements ViewBinding {
  /**
   * Kept private; getRoot returns it typed as LinearLayout, so callers need no cast.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout changeLl;

  @NonNull
  public final RelativeLayout chooseOrientationRl;

  /**
   * Bound from R.id.chose_display_orientation_view; the field name and the id are spelled
   * differently, so search by the id when editing the layout.
   */
  @NonNull
  public final ImageView chooseDisplayOrientationView;

  @NonNull
  public final ImageView chooseDisplayResolutionView;

  @NonNull
  public final ImageView chooseModeView;

  @NonNull
  public final ImageView connectedIcon;

  @NonNull
  public final TextView currentModeTv;

  @NonNull
  public final TextView currentOrientationTv;

  @NonNull
  public final TextView currentResolutionTv;

  /**
   * Bound from R.id.disconnect, an id that does not end in _tv.
   */
  @NonNull
  public final TextView disconnectTv;

  @NonNull
  public final LinearLayout llChangeOrientation;

  @NonNull
  public final LinearLayout llChangeResolution;

  @NonNull
  public final RelativeLayout modeRl;

  @NonNull
  public final RelativeLayout resolutionRl;

  /**
   * serviceDescHdmiTv and serviceDescTv are separate views under separate ids; both must be
   * present or bind throws.
   */
  @NonNull
  public final TextView serviceDescHdmiTv;

  @NonNull
  public final TextView serviceDescTv;

  @NonNull
  public final TextView titleTv;

  /**
   * Private, so instances only come from bind, which has already checked every argument for null;
   * the parameter order must match the call at the end of bind.
   */
  private DisplayConnectedBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout changeLl,
      @NonNull RelativeLayout chooseOrientationRl, @NonNull ImageView chooseDisplayOrientationView,
      @NonNull ImageView chooseDisplayResolutionView, @NonNull ImageView chooseModeView,
      @NonNull ImageView connectedIcon, @NonNull TextView currentModeTv,
      @NonNull TextView currentOrientationTv, @NonNull TextView currentResolutionTv,
      @NonNull TextView disconnectTv, @NonNull LinearLayout llChangeOrientation,
      @NonNull LinearLayout llChangeResolution, @NonNull RelativeLayout modeRl,
      @NonNull RelativeLayout resolutionRl, @NonNull TextView serviceDescHdmiTv,
      @NonNull TextView serviceDescTv, @NonNull TextView titleTv) {
    this.rootView = rootView;
    this.changeLl = changeLl;
    this.chooseOrientationRl = chooseOrientationRl;
    this.chooseDisplayOrientationView = chooseDisplayOrientationView;
    this.chooseDisplayResolutionView = chooseDisplayResolutionView;
    this.chooseModeView = chooseModeView;
    this.connectedIcon = connectedIcon;
    this.currentModeTv = currentModeTv;
    this.currentOrientationTv = currentOrientationTv;
    this.currentResolutionTv = currentResolutionTv;
    this.disconnectTv = disconnectTv;
    this.llChangeOrientation = llChangeOrientation;
    this.llChangeResolution = llChangeResolution;
    this.modeRl = modeRl;
    this.resolutionRl = resolutionRl;
    this.serviceDescHdmiTv = serviceDescHdmiTv;
    this.serviceDescTv = serviceDescTv;
    this.titleTv = titleTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DisplayConnectedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the new root and use parent only for layout parameters;
    // attaching is done by hand below so that bind always receives the inflated root rather than
    // the parent.
    View root = inflater.inflate(R.layout.fragment_display_connected, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // Lookup failures in bind surface as exceptions from inflate too, after the view may already
    // have been added to the parent.
    return bind(root);
  }

  @NonNull
  public static DisplayConnectedBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup writes its id into id before searching, so a break carries the failing id out
    // to the throw. For example, if the first eleven views are found and llChangeResolution is
    // missing, the message names R.id.ll_change_resolution.
    missingId: {
      id = R.id.change_ll;
      LinearLayout changeLl = ViewBindings.findChildViewById(rootView, id);
      if (changeLl == null) {
        break missingId;
      }

      id = R.id.choose_orientation_rl;
      RelativeLayout chooseOrientationRl = ViewBindings.findChildViewById(rootView, id);
      if (chooseOrientationRl == null) {
        break missingId;
      }

      id = R.id.chose_display_orientation_view;
      ImageView chooseDisplayOrientationView = ViewBindings.findChildViewById(rootView, id);
      if (chooseDisplayOrientationView == null) {
        break missingId;
      }

      id = R.id.chose_display_resolution_view;
      ImageView chooseDisplayResolutionView = ViewBindings.findChildViewById(rootView, id);
      if (chooseDisplayResolutionView == null) {
        break missingId;
      }

      id = R.id.chose_mode_view;
      ImageView chooseModeView = ViewBindings.findChildViewById(rootView, id);
      if (chooseModeView == null) {
        break missingId;
      }

      // Ids in this layout mix camelCase and snake_case; each must match the layout resource
      // exactly.
      id = R.id.connectedIcon;
      ImageView connectedIcon = ViewBindings.findChildViewById(rootView, id);
      if (connectedIcon == null) {
        break missingId;
      }

      id = R.id.current_mode_tv;
      TextView currentModeTv = ViewBindings.findChildViewById(rootView, id);
      if (currentModeTv == null) {
        break missingId;
      }

      id = R.id.current_orientation_tv;
      TextView currentOrientationTv = ViewBindings.findChildViewById(rootView, id);
      if (currentOrientationTv == null) {
        break missingId;
      }

      id = R.id.current_resolution_tv;
      TextView currentResolutionTv = ViewBindings.findChildViewById(rootView, id);
      if (currentResolutionTv == null) {
        break missingId;
      }

      id = R.id.disconnect;
      TextView disconnectTv = ViewBindings.findChildViewById(rootView, id);
      if (disconnectTv == null) {
        break missingId;
      }

      id = R.id.ll_change_orientation;
      LinearLayout llChangeOrientation = ViewBindings.findChildViewById(rootView, id);
      if (llChangeOrientation == null) {
        break missingId;
      }

      id = R.id.ll_change_resolution;
      LinearLayout llChangeResolution = ViewBindings.findChildViewById(rootView, id);
      if (llChangeResolution == null) {
        break missingId;
      }

      id = R.id.mode_rl;
      RelativeLayout modeRl = ViewBindings.findChildViewById(rootView, id);
      if (modeRl == null) {
        break missingId;
      }

      id = R.id.resolution_rl;
      RelativeLayout resolutionRl = ViewBindings.findChildViewById(rootView, id);
      if (resolutionRl == null) {
        break missingId;
      }

      id = R.id.service_desc_hdmi_tv;
      TextView serviceDescHdmiTv = ViewBindings.findChildViewById(rootView, id);
      if (serviceDescHdmiTv == null) {
        break missingId;
      }

      id = R.id.service_desc_tv;
      TextView serviceDescTv = ViewBindings.findChildViewById(rootView, id);
      if (serviceDescTv == null) {
        break missingId;
      }

      id = R.id.title_tv;
      TextView titleTv = ViewBindings.findChildViewById(rootView, id);
      if (titleTv == null) {
        break missingId;
      }

      // Reached only when all seventeen lookups succeed. The root is cast, so a root other than a
      // LinearLayout throws ClassCastException here rather than the missing-id error.
      return new DisplayConnectedBinding((LinearLayout) rootView, changeLl, chooseOrientationRl,
          chooseDisplayOrientationView, chooseDisplayResolutionView, chooseModeView, connectedIcon,
          currentModeTv, currentOrientationTv, currentResolutionTv, disconnectTv,
          llChangeOrientation, llChangeResolution, modeRl, resolutionRl, serviceDescHdmiTv,
          serviceDescTv, titleTv);
    }
    // getResourceName turns the numeric id into its package:type/name form, so the failure names
    // the layout id rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
