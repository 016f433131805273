/*
 * Builds and shows alert dialogs: prompts to turn Bluetooth, Wi-Fi or location on and the hotspot
 * off, permission prompts, OK and two-button messages, and the dialog chosen for a connection
 * error code. Every dialog is non-cancelable, so only its buttons close it, and presses are
 * reported through DialogCallback or SwitchOkListener. The switch and permission dialogs keep
 * their last instance in a field and return early while it is still showing, whereas the other
 * dialogs are built fresh on each call. Most show methods end with showCliToast.
 */
package com.motorola.mobiledesktop.desktop.permissionandswitch;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.motorola.mobiledesktop.MobileDesktopApplication;
import com.motorola.mobiledesktop.MotoDesktopCoreManager;
import com.motorola.mobiledesktop.connectivity.ConnErrorCodeHelper;
import com.motorola.readyfor.plugin.appstreaming.R;

import app.device.compat.CLIManagerHelper;
import app.util.AppLog;
import app.util.PermissionUtils;

/**
 * The only state is the guarded dialog fields. The same-kind guard therefore works across calls on
 * one instance, and separate instances each guard only their own dialogs.
 */
public class SwitchDialogManager {
    private static final String TAG = "SwitchDialogManager";

    /**
     * Each field holds the last dialog of its kind and is checked with isShowing before a new one
     * is built. Only preloadFeatureDialog is cleared after use; the rest keep pointing at dialogs
     * that have closed, for which isShowing returns false.
     */
    private AlertDialog bluetoothOffDialog;
    private AlertDialog wifiOffDialog;
    private AlertDialog locationOffDialog;
    private AlertDialog hotspotOnDialog;
    private AlertDialog preloadFeatureDialog;
    private AlertDialog requestPermissionDialog;

    public void showBluetoothOffDialog(final Context activity, String msg, DialogCallback callback) {
        AppLog.debug(TAG, " showBluetoothOffDialog mBluetoothDialog=" + bluetoothOffDialog);
        // A second call while the first dialog is open is dropped along with its callback, so that
        // callback never fires.
        if (bluetoothOffDialog != null && bluetoothOffDialog.isShowing()) {
            AppLog.debug(TAG, "showBluetoothOffDialog mBluetoothDialog is showing");
            return;
        }
        bluetoothOffDialog = new AlertDialog.Builder(activity,
                R.style.DialogTheme).setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(R.string.miracast_turn_on,
                        (dialog, which) -> {
                            // Enables Bluetooth through the default adapter and then reports
                            // confirmation; the callback runs without waiting for Bluetooth to
                            // come on.
                            BluetoothAdapter.getDefaultAdapter().enable();
                            if (callback != null) {
                                callback.onConfirmed();
                            }
                            dialog.dismiss();
                        })
                .setNegativeButton(R.string.dialog_cancel,
                        (dialog, which) -> {
                            AppLog.debug(TAG, "showBluetoothOffDialog cancel");
                            if (callback != null) {
                                callback.onCancelled();
                            }
                            dialog.dismiss();
                        })
                .create();
        bluetoothOffDialog.show();
        showCliToast();
    }

    public void showWifiOffDialog(final Context activity) {
        // Uses the default Wi-Fi message and no callback.
        showWifiOffDialogWithMessage(activity, activity.getString(R.string.miracast_wifi_off));
    }

    /**
     * Both showWifiOffDialog and showWifiOffDialogWithMessage end here, passing a null callback.
     */
    public void showWifiOffDialogWithCallback(final Context activity, String msg, DialogCallback callback) {
        AppLog.debug(TAG, " showWifiOffDialog mWifiOffDialog=" + wifiOffDialog);
        if (wifiOffDialog != null && wifiOffDialog.isShowing()) {
            AppLog.debug(TAG, "showWifiOffDialog mWifiOffDialog is showing");
            return;
        }
        wifiOffDialog = new AlertDialog.Builder(activity,
                R.style.DialogTheme).setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(R.string.miracast_turn_on,
                        (dialog, which) -> {
                            // Turns Wi-Fi on through the core manager singleton obtained from the
                            // dialog's context.
                            MotoDesktopCoreManager.getInstance(activity).setWifiEnabled(true);
                            if (callback != null) {
                                callback.onConfirmed();
                            }
                            dialog.dismiss();
                        })
                .setNegativeButton(R.string.dialog_cancel,
                        (dialog, which) -> {
                            AppLog.debug(TAG, "showWifiOffDialog cancel");
                            if (callback != null) {
                                callback.onCancelled();
                            }
                            dialog.dismiss();
                        })
                .create();
        wifiOffDialog.show();
        showCliToast();
    }

    public void showWifiOffDialogWithMessage(final Context activity, String msg) {
        // A null callback is accepted, because the button handlers check for it.
        showWifiOffDialogWithCallback(activity, msg, null);
    }

    public void showRequestPermissionDialog(final Context activity, String msg, DialogCallback callback) {
        AppLog.debug(TAG, " showRequestPermissionDialog");
        if (null != requestPermissionDialog && requestPermissionDialog.isShowing()) {
            AppLog.debug(TAG, "showRequestPermissionDialog is showing");
            return;
        }
        // Unlike the switch dialogs, this one has a title and shows no CLI toast. Its cancel
        // handler does not call dismiss itself, leaving that to the AlertDialog's own button
        // handling.
        requestPermissionDialog = new AlertDialog.Builder(activity,
                R.style.DialogTheme).setMessage(msg)
                .setCancelable(false)
                .setTitle(activity.getString(R.string.camera_deny_to_setting_dialog_title))
                .setPositiveButton(R.string.dialog_allow,
                        (dialog, which) -> {
                            if (callback != null) {
                                callback.onConfirmed();
                            }
                            dialog.dismiss();
                        })
                .setNegativeButton(R.string.cancel, (dialog, which) -> {
                    if (callback != null) {
                        callback.onCancelled();
                    }
                })
                .create();
        requestPermissionDialog.show();
    }

    public void showLocationOffDialog(final Context context) {
        // Builds the default message from the context that is passed in.
        showLocationOffDialogWithMessage(context,
                context.getString(R.string.miracast_location_off));
    }

    public void showRemoveTrustedDeviceDialog(final Context activity, String name, DialogCallback callback) {
        AppLog.debug(TAG, " showRemoveTrustedDeviceDialog mWifiOffDialog=" + wifiOffDialog);
        // The resource is used as a format pattern, and name fills its placeholder; for example, a
        // device named Laptop is inserted into the removal tip.
        String msg = String.format(activity.getApplicationContext().getResources().getString(R.string.settings_remove_tip), name);
        // Built fresh on each call with no guard field, so two quick calls show two dialogs.
        AlertDialog dialog = new AlertDialog.Builder(activity,
                R.style.DialogTheme).setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(R.string.settings_dialog_forget_device,
                        (dialogin, which) -> {
                            if (callback != null) {
                                callback.onConfirmed();
                            }
                            dialogin.dismiss();
                        })
                .setNegativeButton(R.string.dialog_cancel,
                        (dialogin, which) -> {
                            AppLog.debug(TAG, "showRemoveTrustedDeviceDialog cancel");
                            if (callback != null) {
                                callback.onCancelled();
                            }
                            dialogin.dismiss();
                        })
                .create();
        dialog.show();
        showCliToast();
    }

    public void showLocationOffDialogWithMessage(final Context activity, String msg) {
        AppLog.debug(TAG, " showLocationOffDialog mLocationOffDialog=" + locationOffDialog);
        if (locationOffDialog != null && locationOffDialog.isShowing()) {
            AppLog.debug(TAG, "showLocationOffDialog mLocationOffDialog is showing");
            return;
        }
        locationOffDialog = new AlertDialog.Builder(activity,
                R.style.DialogTheme).setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(R.string.miracast_turn_on,
                        (dialog, which) -> {
                            // Only the turn-on path acts, and neither button reports back, since
                            // this dialog takes no callback.
                            MotoDesktopCoreManager.getInstance(activity).enableLocation();
                            dialog.dismiss();
                        })
                .setNegativeButton(R.string.dialog_cancel,
                        (dialog, which) -> dialog.dismiss())
                .create();
        locationOffDialog.show();
        showCliToast();
    }

    public void showPreloadFeatureDialog(final Context activity, DialogCallback callback) {
        AppLog.debug(TAG, " showPreloadFeatureDialog");
        if (null != preloadFeatureDialog && preloadFeatureDialog.isShowing()) {
            AppLog.debug(TAG, "showPreloadFeatureDialog is showing");
            return;
        }
        // A single OK button together with setCancelable(false) makes OK the only way out, so
        // onConfirmed fires before this dialog closes.
        preloadFeatureDialog = new AlertDialog.Builder(activity,
                R.style.DialogTheme).setMessage(R.string.readyfor_feature_preload)
                .setCancelable(false)
                .setPositiveButton(R.string.dialog_ok,
                        (dialog, which) -> {
                            if (callback != null) {
                                callback.onConfirmed();
                            }
                            dialog.dismiss();
                            preloadFeatureDialog = null;
                        })
                .create();
        preloadFeatureDialog.show();
        showCliToast();
    }

    public void showHotspotOnDialog(final Context activity, DialogCallback callback) {
        AppLog.debug(TAG, " showHotspotOnDialog mHotspotOnDialog=" + hotspotOnDialog);
        if (hotspotOnDialog != null && hotspotOnDialog.isShowing()) {
            AppLog.debug(TAG, "showHotspotOnDialog mHotspotOnDialog is showing");
            return;
        }
        hotspotOnDialog = new AlertDialog.Builder(activity,
                R.style.DialogTheme).setMessage(R.string.miracast_hotspot_on)
                .setCancelable(false)
                .setPositiveButton(R.string.miracast_turn_off,
                        (dialog, which) -> {
                            // Turns the hotspot off, then dismisses and reports. Here dismissal
                            // comes before the callback, the reverse of the Bluetooth and Wi-Fi
                            // dialogs.
                            MotoDesktopCoreManager.getInstance(activity).disableHotspot();
                            dialog.dismiss();
                            if (callback != null) {
                                callback.onConfirmed();
                            }
                        })
                .setNegativeButton(R.string.dialog_cancel,
                        (dialog, which) -> {
                            AppLog.debug(TAG, "showHotspotOnDialog cancel");
                            dialog.dismiss();
                            if (callback != null) {
                                callback.onCancelled();
                            }
                        })
                .create();
        // Dismissal by either button also reaches onDismissed, so a confirm produces both
        // onConfirmed and onDismissed. showConnectStatusDialog passes its caller's callback here,
        // so that caller sees the same pair.
        hotspotOnDialog.setOnDismissListener((dialog) -> {
            if (callback != null) {
                callback.onDismissed();
            }
        });
        hotspotOnDialog.show();
        showCliToast();
    }

    public void showHotspotOnDialogDefault(Context activity) {
        // Passes no callback, which is how the hotspot row in PermissionAndSwitchView opens it.
        showHotspotOnDialog(activity, null);
    }

    /**
     * Single-method listener for the OK dialogs here; it gets no cancel or dismiss event.
     */
    public interface SwitchOkListener {
        void onPostiveClick();
    }

    /**
     * A class rather than an interface, so callers override only the events they need and the rest
     * do nothing.
     */
    public static class DialogCallback {

        public void onDismissed() {
        }

        /**
         * Overriding onCancelled or onConfirmed replaces this forwarding, so onCancel or onConfirm
         * is then not called unless the override calls super.
         */
        public void onCancelled() {
            onCancel();
        }

        public void onConfirmed() {
            onConfirm();
        }

        /**
         * The names some callers override; reached through onCancelled and onConfirmed.
         */
        public void onCancel() {
        }

        public void onConfirm() {
        }
    }

    /*
     * The names Phone2PcFilesTransferActivity and CameraActivity call the dialogs above by.
     */
    public void showSwitchDialog(Context activity, String msg, DialogCallback callback) {
        showBluetoothOffDialog(activity, msg, callback);
    }

    public void showWifiDialog(Context activity, String msg) {
        showWifiOffDialogWithMessage(activity, msg);
    }

    public void showLocationDialog(Context activity, String msg) {
        showLocationOffDialogWithMessage(activity, msg);
    }

    /**
     * Resource-id form. It goes through showFourArgTwoButtonDialog with title id 0, so the dialog
     * has no title.
     */
    public void showPermissionDialog(Context context, int msgResId, int positiveButtonTextResId,
                                     int negativeButtonTextResId, DialogCallback callback) {
        showTwoButtonDialogWithResId(context, msgResId, positiveButtonTextResId, negativeButtonTextResId, callback);
    }

    public void showConfirmDialog(Context context, String msg, String positiveButtonText,
                                  String negativeButtonText, DialogCallback callback) {
        showTwoButtonDialog(context, msg, positiveButtonText, negativeButtonText, callback);
    }

    public void showDenyToSettingDialog(Context activity, String msg, DialogCallback callback) {
        // Same as showRequestPermissionDialog and shares its showing guard.
        showRequestPermissionDialog(activity, msg, callback);
    }

    public void showOkDialogWithResId(final Context activity, int msgId,
                                      SwitchOkListener listener) {
        // Resolves the message id with the given context before delegating.
        showOkDialog(activity, activity.getString(msgId), listener);
    }

    public void showOkDialog(final Context activity, String msg, SwitchOkListener listener) {
        AppLog.debug(TAG, " showOkDialog");
        // Has no guard field and no dismiss listener, so the listener hears only the OK press.
        AlertDialog dialog = new AlertDialog.Builder(activity,
                R.style.DialogTheme).setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(R.string.dialog_ok,
                        (dialog1, which) -> {
                            if (listener != null) {
                                listener.onPostiveClick();
                            }
                            dialog1.dismiss();
                        })
                .create();
        dialog.show();
        showCliToast();
    }



    /**
     * OK fires onConfirmed, and the dismissal it causes then fires onDismissed, so callers of
     * showConnectStatusDialog get both.
     */
    private void showMessageDialogWithResId(final Context context,
                                            final int messageResId,
                                            final DialogCallback callback) {
        AlertDialog d = new AlertDialog.Builder(context, R.style.DialogTheme)
                .setMessage(messageResId)
                .setCancelable(false)
                .setPositiveButton(R.string.dialog_ok,
                        (dialog, which) -> {
                            if (callback != null) {
                                callback.onConfirmed();
                            }
                            dialog.dismiss();
                        })
                .create();
        d.setOnDismissListener((dialog) -> {
            if (callback != null) {
                callback.onDismissed();
            }
        });
        d.show();
        showCliToast();
    }


    /**
     * Error classes are tried in order and the first match wins: PC in use, RDP timeout, RDP
     * exception disconnect, hotspot on, and then a message id lookup for every other code.
     */
    public void showConnectStatusDialog(
            int errorCode, Activity activity, DialogCallback callback) {
        if (ConnErrorCodeHelper.isPcInUseError(errorCode)) {
            showMessageDialogWithResId(activity, R.string.pc_already_in_use, callback);
        } else if (ConnErrorCodeHelper.isRdpConnectTimeoutError(errorCode)) {
            showMessageDialogWithResId(activity, R.string.connect_fail_default, callback);
        } else if (ConnErrorCodeHelper.isRdpExceptionDisconnectError(errorCode)) {
            // This case shows nothing and reports dismissal straight away, so a caller waiting on
            // onDismissed still continues.
            if (callback != null) callback.onDismissed();
        } else if (ConnErrorCodeHelper.isHotspotOnError(errorCode)) {
            showHotspotOnDialog(activity, callback);
        } else {
            // A result of 0 means there is no specific message, which falls back to
            // connect_fail_default below.
            int theResId = ConnErrorCodeHelper.getWsFailMessageId(activity, errorCode);
            if (theResId != 0) {
                if (theResId == R.string.connect_fail_wifi_direct_location_off) {
                    // Wraps the caller's callback. Turning location on is handled here and only
                    // onDismissed is forwarded, so the caller never sees onConfirmed or
                    // onCancelled.
                    showTwoButtonDialogWithResId(activity, theResId,R.string.miracast_turn_on,R.string.dialog_cancel,new DialogCallback() {
                        @Override
                        public void onConfirmed() {
                            MotoDesktopCoreManager.getInstance(activity.getApplicationContext()).enableLocation();
                        }

                        @Override
                        public void onDismissed() {
                            if(null != callback) callback.onDismissed();
                        }

                        @Override
                        public void onCancelled() {

                        }
                    });
                } else if (theResId == R.string.main_core_location_permission_grant) {
                    // The same wrapping applies to the core location permission message: Allow
                    // requests ACCESS_FINE_LOCATION as a core permission through PermissionUtils,
                    // and only dismissal is forwarded.
                    showTwoButtonDialogWithResId(activity, theResId, R.string.allow_access,
                            R.string.dialog_cancel, new DialogCallback() {
                                @Override
                                public void onConfirmed() {
                                    PermissionUtils.requestCorePermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION});
                                }

                                @Override
                                public void onDismissed() {
                                    if (null != callback)
                                        callback.onDismissed();
                                }

                                @Override
                                public void onCancelled() {

                                }
                            });
                } else {
                    showMessageDialogWithResId(activity, theResId, callback);
                }
            } else {
                showMessageDialogWithResId(activity,
                        R.string.connect_fail_default, callback);
            }
        }
    }

    public void showFourArgTwoButtonDialog(Context context, int msgResId, int titleResId, int positiveButtonTextResId,
                                         int negativeButtonTextResId, final DialogCallback dialogCallback) {
        // A titleResId of 0 leaves the title null, which is passed on to setTitle; for example,
        // showTwoButtonDialogWithResId passes 0 and gets a dialog without title text.
        String title = null;
        if (titleResId != 0){
            title = context.getString(titleResId);
        }
        // The message and button ids must be valid string resources, because getString throws on
        // an unknown id.
        String msg = context.getString(msgResId);
        String positiveButtonText = context.getString(positiveButtonTextResId);
        String negativeButtonText = context.getString(negativeButtonTextResId);
        showTwoButtonDialogWithTitle(context,msg,title,positiveButtonText,negativeButtonText,dialogCallback);
    }

    public void showTwoButtonDialog(Context context, String msg, String positiveButtonText,
                                    String negativeButtonText, final DialogCallback dialogCallback) {
        // String form of the dialog, without a title.
        showTwoButtonDialogWithTitle(context,msg,null,positiveButtonText,negativeButtonText,dialogCallback);
    }

    public void showTwoButtonDialogWithResId(Context context, int msgResId, int positiveButtonTextResId,
                                     int negativeButtonTextResId, final DialogCallback dialogCallback) {
        showFourArgTwoButtonDialog(context, msgResId,0,positiveButtonTextResId,negativeButtonTextResId,dialogCallback);
    }

    /**
     * Show a two-button dialog
     *
     * @param context                   context used to build the dialog
     * @param msg                       dialog message
     * @param title                     dialog title, may be null
     * @param positiveButtonText        positive button text
     * @param negativeButtonText        negative button text
     */
    public void showTwoButtonDialogWithTitle(Context context, String msg, String title, String positiveButtonText,
                                             String negativeButtonText, final DialogCallback dialogCallback) {
        AppLog.debug(TAG, " showTwoButtonDialog");
        // Each button reports its event and then dismisses, and the dismiss listener adds
        // onDismissed, so every press yields two callbacks: onConfirmed or onCancelled, followed
        // by onDismissed.
        AlertDialog dialog = new AlertDialog.Builder(context,
                R.style.DialogTheme).setMessage(msg)
                .setCancelable(false)
                .setTitle(title)
                .setPositiveButton(positiveButtonText,
                        (dialog1, which) -> {
                            if (dialogCallback != null) {
                                dialogCallback.onConfirmed();
                            }
                            dialog1.dismiss();
                        })
                .setNegativeButton(negativeButtonText,
                        (dialog1, which) -> {
                            if (dialogCallback != null) {
                                dialogCallback.onCancelled();
                            }
                            dialog1.dismiss();
                        })
                .create();
        dialog.setOnDismissListener((dialog1) -> {
            if (dialogCallback != null) {
                dialogCallback.onDismissed();
            }
        });
        dialog.show();
        showCliToast();
    }

    private void showCliToast() {
        // Both the check and the toast use the application context, not the context the dialog was
        // built with; the toast shows only when CLIManagerHelper.isShowOnCliScreen returns true.
        if (CLIManagerHelper.isShowOnCliScreen(MobileDesktopApplication.getAppContext())) {
            Toast.makeText(MobileDesktopApplication.getAppContext(),
                    R.string.cli_toast, Toast.LENGTH_SHORT)
                    .show();
        }
    }
}
