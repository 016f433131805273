/*
 * Collects typed references to twenty-five child views of the activity_settings layout, whose root
 * must be a CoordinatorLayout. inflate builds the tree and passes it to bind. bind looks up each
 * child in a fixed order, and only after all are found does it hand them to the private
 * constructor in one call. Fields are final and public, so callers read views straight from the
 * binding. A missing or wrongly typed child stops construction entirely rather than leaving any
 * field null. Several fields take their values from ids whose spelling differs from the field
 * name.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.motorola.mobiledesktop.desktop.view.ListViewForScrollView;
import com.motorola.readyfor.plugin.appstreaming.R;

public final class SettingsBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Filled from the id allowUnionUnpairedll, not from an id matching this field name.
   */
  @NonNull
  public final LinearLayout allowUnionUnpaired;

  /**
   * Filled from the id ble_service_start_policy_rg.
   */
  @NonNull
  public final RadioGroup bleServicePolicyRg;

  @NonNull
  public final Switch bleServiceSwitch;

  /**
   * The pairing RadioButtons and bluetoothPairingRg are separate fields. bind checks only that
   * each exists somewhere under the root, not that the buttons sit inside that group.
   */
  @NonNull
  public final RadioButton bluetoothPairingOffRb;

  @NonNull
  public final RadioButton bluetoothPairingOnRb;

  @NonNull
  public final RadioGroup bluetoothPairingRg;

  @NonNull
  public final TextView bluetoothPairingTv;

  @NonNull
  public final TextView connectToDevice;

  @NonNull
  public final Switch connectionConfirmSwitch;

  /**
   * Filled from the id spelled connnect_to_display, so a search of the layouts for this field's
   * own name will not find it.
   */
  @NonNull
  public final TextView connectToDisplay;

  @NonNull
  public final LinearLayout deviceNameEvent;

  @NonNull
  public final TextView deviceNameTv;

  @NonNull
  public final RelativeLayout fileTransferRl;

  @NonNull
  public final Switch fileTransferSwitch;

  @NonNull
  public final RelativeLayout fileUnionTransferRl;

  @NonNull
  public final Switch fileUnionTransferSwitch;

  /**
   * Filled from the id manage_pc_notification_ll, whose spelling differs from this field name.
   */
  @NonNull
  public final LinearLayout manageePcNotificationLl;

  @NonNull
  public final Switch notificationClipboardSwitch;

  @NonNull
  public final Switch switchTouchMode;

  @NonNull
  public final Switch switchTrackpad;

  @NonNull
  public final TextView touchModeNote;

  @NonNull
  public final TextView trackpadNote;

  /**
   * Typed as ListViewForScrollView. The generic lookup checks that type at the assignment in bind,
   * so a plain ListView under that id throws ClassCastException there.
   */
  @NonNull
  public final ListViewForScrollView trustedDevicesListView;

  @NonNull
  public final RadioButton unlockedRb;

  @NonNull
  public final RadioButton visibleAlwaysRb;

  /**
   * The argument order must match both this field list and the call at the end of bind. Many
   * neighbouring parameters share a type, such as the nine Switch-or-TextView pairs, so a swap
   * compiles without error and binds the wrong widget.
   */
  private SettingsBinding(@NonNull CoordinatorLayout rootView,
      @NonNull LinearLayout allowUnionUnpaired, @NonNull RadioGroup bleServicePolicyRg,
      @NonNull Switch bleServiceSwitch, @NonNull RadioButton bluetoothPairingOffRb,
      @NonNull RadioButton bluetoothPairingOnRb, @NonNull RadioGroup bluetoothPairingRg,
      @NonNull TextView bluetoothPairingTv, @NonNull TextView connectToDevice,
      @NonNull Switch connectionConfirmSwitch, @NonNull TextView connectToDisplay,
      @NonNull LinearLayout deviceNameEvent, @NonNull TextView deviceNameTv,
      @NonNull RelativeLayout fileTransferRl, @NonNull Switch fileTransferSwitch,
      @NonNull RelativeLayout fileUnionTransferRl, @NonNull Switch fileUnionTransferSwitch,
      @NonNull LinearLayout manageePcNotificationLl, @NonNull Switch notificationClipboardSwitch,
      @NonNull Switch switchTouchMode, @NonNull Switch switchTrackpad,
      @NonNull TextView touchModeNote, @NonNull TextView trackpadNote,
      @NonNull ListViewForScrollView trustedDevicesListView, @NonNull RadioButton unlockedRb,
      @NonNull RadioButton visibleAlwaysRb) {
    this.rootView = rootView;
    this.allowUnionUnpaired = allowUnionUnpaired;
    this.bleServicePolicyRg = bleServicePolicyRg;
    this.bleServiceSwitch = bleServiceSwitch;
    this.bluetoothPairingOffRb = bluetoothPairingOffRb;
    this.bluetoothPairingOnRb = bluetoothPairingOnRb;
    this.bluetoothPairingRg = bluetoothPairingRg;
    this.bluetoothPairingTv = bluetoothPairingTv;
    this.connectToDevice = connectToDevice;
    this.connectionConfirmSwitch = connectionConfirmSwitch;
    this.connectToDisplay = connectToDisplay;
    this.deviceNameEvent = deviceNameEvent;
    this.deviceNameTv = deviceNameTv;
    this.fileTransferRl = fileTransferRl;
    this.fileTransferSwitch = fileTransferSwitch;
    this.fileUnionTransferRl = fileUnionTransferRl;
    this.fileUnionTransferSwitch = fileUnionTransferSwitch;
    this.manageePcNotificationLl = manageePcNotificationLl;
    this.notificationClipboardSwitch = notificationClipboardSwitch;
    this.switchTouchMode = switchTouchMode;
    this.switchTrackpad = switchTrackpad;
    this.touchModeNote = touchModeNote;
    this.trackpadNote = trackpadNote;
    this.trustedDevicesListView = trustedDevicesListView;
    this.unlockedRb = unlockedRb;
    this.visibleAlwaysRb = visibleAlwaysRb;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is forced to false so that the inflater returns the CoordinatorLayout root itself
    // rather than parent, which bind needs for its cast. Layout params are still generated from
    // parent when one is given.
    View root = inflater.inflate(R.layout.activity_settings, parent, false);
    // parent must be non-null whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its resource name.
    int id;
    // A break from any step jumps past the constructor to the error path below. id always names
    // the lookup that failed.
    missingId: {
      // Lookups run in the order written here. For example, if switch_trackpad and visibleAlwaysRb
      // were both absent, the block would leave at switch_trackpad and report only that name. A
      // second run after fixing it would then report visibleAlwaysRb.
      id = R.id.allowUnionUnpairedll;
      LinearLayout allowUnionUnpaired = ViewBindings.findChildViewById(rootView, id);
      if (allowUnionUnpaired == null) {
        break missingId;
      }

      id = R.id.ble_service_start_policy_rg;
      RadioGroup bleServicePolicyRg = ViewBindings.findChildViewById(rootView, id);
      if (bleServicePolicyRg == null) {
        break missingId;
      }

      id = R.id.bleServiceSwitch;
      Switch bleServiceSwitch = ViewBindings.findChildViewById(rootView, id);
      if (bleServiceSwitch == null) {
        break missingId;
      }

      id = R.id.bluetoothPairingOffRb;
      RadioButton bluetoothPairingOffRb = ViewBindings.findChildViewById(rootView, id);
      if (bluetoothPairingOffRb == null) {
        break missingId;
      }

      id = R.id.bluetoothPairingOnRb;
      RadioButton bluetoothPairingOnRb = ViewBindings.findChildViewById(rootView, id);
      if (bluetoothPairingOnRb == null) {
        break missingId;
      }

      id = R.id.bluetoothPairingRg;
      RadioGroup bluetoothPairingRg = ViewBindings.findChildViewById(rootView, id);
      if (bluetoothPairingRg == null) {
        break missingId;
      }

      id = R.id.bluetoothPairingTv;
      TextView bluetoothPairingTv = ViewBindings.findChildViewById(rootView, id);
      if (bluetoothPairingTv == null) {
        break missingId;
      }

      id = R.id.connect_to_device;
      TextView connectToDevice = ViewBindings.findChildViewById(rootView, id);
      if (connectToDevice == null) {
        break missingId;
      }

      id = R.id.connectionConfirmSwitch;
      Switch connectionConfirmSwitch = ViewBindings.findChildViewById(rootView, id);
      if (connectionConfirmSwitch == null) {
        break missingId;
      }

      // The id is spelled connnect_to_display while the variable is connectToDisplay. Any change
      // to the id must keep this R.id reference matching the layout.
      id = R.id.connnect_to_display;
      TextView connectToDisplay = ViewBindings.findChildViewById(rootView, id);
      if (connectToDisplay == null) {
        break missingId;
      }

      id = R.id.device_name_event;
      LinearLayout deviceNameEvent = ViewBindings.findChildViewById(rootView, id);
      if (deviceNameEvent == null) {
        break missingId;
      }

      id = R.id.device_name_tv;
      TextView deviceNameTv = ViewBindings.findChildViewById(rootView, id);
      if (deviceNameTv == null) {
        break missingId;
      }

      id = R.id.fileTransferRl;
      RelativeLayout fileTransferRl = ViewBindings.findChildViewById(rootView, id);
      if (fileTransferRl == null) {
        break missingId;
      }

      id = R.id.fileTransferSwitch;
      Switch fileTransferSwitch = ViewBindings.findChildViewById(rootView, id);
      if (fileTransferSwitch == null) {
        break missingId;
      }

      id = R.id.fileUnionTransferRl;
      RelativeLayout fileUnionTransferRl = ViewBindings.findChildViewById(rootView, id);
      if (fileUnionTransferRl == null) {
        break missingId;
      }

      id = R.id.fileUnionTransferSwitch;
      Switch fileUnionTransferSwitch = ViewBindings.findChildViewById(rootView, id);
      if (fileUnionTransferSwitch == null) {
        break missingId;
      }

      id = R.id.manage_pc_notification_ll;
      LinearLayout manageePcNotificationLl = ViewBindings.findChildViewById(rootView, id);
      if (manageePcNotificationLl == null) {
        break missingId;
      }

      id = R.id.notificationClipboardSwitch;
      Switch notificationClipboardSwitch = ViewBindings.findChildViewById(rootView, id);
      if (notificationClipboardSwitch == null) {
        break missingId;
      }

      id = R.id.switch_touch_mode;
      Switch switchTouchMode = ViewBindings.findChildViewById(rootView, id);
      if (switchTouchMode == null) {
        break missingId;
      }

      id = R.id.switch_trackpad;
      Switch switchTrackpad = ViewBindings.findChildViewById(rootView, id);
      if (switchTrackpad == null) {
        break missingId;
      }

      id = R.id.touch_mode_note;
      TextView touchModeNote = ViewBindings.findChildViewById(rootView, id);
      if (touchModeNote == null) {
        break missingId;
      }

      id = R.id.trackpad_note;
      TextView trackpadNote = ViewBindings.findChildViewById(rootView, id);
      if (trackpadNote == null) {
        break missingId;
      }

      // The custom list type is checked at this assignment, not inside findChildViewById.
      id = R.id.trusted_devices_list_view;
      ListViewForScrollView trustedDevicesListView = ViewBindings.findChildViewById(rootView, id);
      if (trustedDevicesListView == null) {
        break missingId;
      }

      id = R.id.unlocked_rb;
      RadioButton unlockedRb = ViewBindings.findChildViewById(rootView, id);
      if (unlockedRb == null) {
        break missingId;
      }

      id = R.id.visibleAlwaysRb;
      RadioButton visibleAlwaysRb = ViewBindings.findChildViewById(rootView, id);
      if (visibleAlwaysRb == null) {
        break missingId;
      }

      // Reached only once all twenty-five lookups succeed. The cast throws ClassCastException if
      // the root is not a CoordinatorLayout. The arguments follow the constructor's parameter
      // order exactly.
      return new SettingsBinding((CoordinatorLayout) rootView, allowUnionUnpaired, bleServicePolicyRg,
          bleServiceSwitch, bluetoothPairingOffRb, bluetoothPairingOnRb, bluetoothPairingRg,
          bluetoothPairingTv, connectToDevice, connectionConfirmSwitch, connectToDisplay,
          deviceNameEvent, deviceNameTv, fileTransferRl, fileTransferSwitch, fileUnionTransferRl,
          fileUnionTransferSwitch, manageePcNotificationLl, notificationClipboardSwitch,
          switchTouchMode, switchTrackpad, touchModeNote, trackpadNote, trustedDevicesListView,
          unlockedRb, visibleAlwaysRb);
    }
    // Reached only through a break. getResourceName yields the package:type/entry form of the
    // failing id and throws Resources.NotFoundException for an id these resources lack.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
